// Stand-in for DiskCacheStrategy (minified): NONE is inherited.
package e.a.a.o.i;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class b extends DiskCacheStrategy {
}

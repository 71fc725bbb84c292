/*
 * Feeds a RecyclerView with rows that each render one Label's text as HTML in a WebView.
 * onCreateViewHolder inflates the row, and the holder configures its WebView once.
 * onBindViewHolder then loads the text of the item at the given position.
 */
package app.radio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import app.radio.model.Label;

import com.sybeto.android.cuckooradio.R;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    List<Label> items;

    public VideoAdapter(List<Label> items){
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {

        String encodedVideo = items.get(position).getText();

        // The text is passed as page content rather than as an address, with HTML type and UTF-8
        // encoding.
        holder.webView.loadData(encodedVideo, "text/html", "utf-8");

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_view, parent, false);
        VideoViewHolder viewHolder = new VideoViewHolder(view);

        return viewHolder;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder{

        WebView webView;

        public VideoViewHolder(View itemView) {
            super(itemView);

            webView = itemView.findViewById(R.id.videoWebView);
            webView.getSettings().setJavaScriptEnabled(true);
            // A WebChromeClient lets the WebView deliver browser UI callbacks, such as JavaScript
            // dialogs, that plain WebView ignores.
            webView.setWebChromeClient(new WebChromeClient() {   });

        }
    }

}

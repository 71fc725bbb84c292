/*
 * Wraps one text string; the no-argument constructor leaves it null.
 */
package app.radio.model;

public class Label {
    String text;

    public Label(){
        //empty constructor
    }

    public Label(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

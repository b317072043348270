package dradezo.english.story.model;

/**
 * Holds one Setting row as text fields: the sleep timer's switch ("1" on) and its minutes, with
 * the hour, min and second columns as getSetting reads them.
 */
public class Setting {

    private String onoff;
    private String time;
    private String hour;
    private String min;
    private String second;

    public String getOnoff() {
        return onoff;
    }

    public void setOnoff(String onoff) {
        this.onoff = onoff;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}

/*
 * Holds one chapter's name, audio and text values as plain strings, plus book id, chapter id and
 * download fields. The chapter queries in DatabaseHandler create one instance per cursor row and
 * fill the name, audio and text fields through these setters.
 */
package dradezo.english.story.model;

public class DetailBookContent {

    private String chapter_name;
    private String chapter_audio ;
    private String chapter_text;
    private String id_book;
    private String download;

    public String getChapter_name() {
        return chapter_name;
    }

    public void setChapter_name(String chapter_name) {
        this.chapter_name = chapter_name;
    }

    public String getChapter_audio() {
        return chapter_audio;
    }

    public void setChapter_audio(String chapter_audio) {
        this.chapter_audio = chapter_audio;
    }

    public String getChapter_text() {
        return chapter_text;
    }

    public void setChapter_text(String chapter_text) {
        this.chapter_text = chapter_text;
    }

    public String getId_book() {
        return id_book;
    }

    public void setId_book(String id_book) {
        this.id_book = id_book;
    }

    public String getId_chapter() {
        return id_chapter;
    }

    public void setId_chapter(String id_chapter) {
        this.id_chapter = id_chapter;
    }

    /**
     * Declared after its accessors, which Java allows because fields are visible throughout the
     * class body.
     */
    private String id_chapter;

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }
}

/*
 * A plain holder of one book's columns, filled field by field by DatabaseHandler's queries and
 * read by the adapters and SongService.
 */
package dradezo.english.story.model;

/**
 * Holds one book row as text fields. A field stays null unless its setter is called;
 * getAllFavorite, for example, sets neither the description nor the download flag.
 */
public class BookContent {

    /**
     * SongService builds a chapter's downloaded file name from this, as "<id_book>_<chapter>.mp3".
     */
    private String id_book;
    private String title;
    private String urlImage;
    private String author;
    private String chapter;
    /**
     * Kept as text, like every field here.
     */
    private String like;
    private String description;
    private String download;

    public String getId_book() {
        return id_book;
    }

    public void setId_book(String id_book) {
        this.id_book = id_book;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getLike() {
        return like;
    }

    public void setLike(String like) {
        this.like = like;
    }

    /**
     * The description and download flag have setters but no getters in this class.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownload(String download) {
        this.download = download;
    }
}

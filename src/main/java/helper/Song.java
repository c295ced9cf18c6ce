/*
 * Holds one song's MediaStore id, title, artist and file path, which are fixed at construction. It
 * also has two mutable fields, the favourite flag and the default position. The same Song objects
 * sit in both the full list and the favourites list, so a setter called through one list is seen
 * through the other.
 */
package helper;

/**
 * One audio entry of the device's MediaStore, with its favourite flag and its index in the sorted
 * song list.
 */
public class Song {
    private long id;
    private String title;
    private String artist;
    private String path;
    private boolean fav;
    /**
     * Index of this song in the sorted songsList. Lists other than songsList use it to map their
     * rows back to that list.
     */
    private int defaultSongPosition;

    public Song(long id, String title, String artist, String path, boolean fav, int defaultSongPosition) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.fav = fav;
        this.defaultSongPosition = defaultSongPosition;
    }

    public long getID() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }

    public boolean getFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public int getDefaultSongPosition() {
        return defaultSongPosition;
    }

    public void setDefaultSongPosition(int defaultSongPosition) {
        this.defaultSongPosition = defaultSongPosition;
    }
}

package prirebex.stadiumgif.phframe;

/**
 * One cached frame row. Both URLs start as empty strings, so a new item returns ""
 * until a setter runs.
 */
public class LoveItem {

    /**
     * Static flag shared across the app; CropImageActivity sets it on create.
     */
    public static boolean appopen = true;
    public static String app_name = "Stadium GIF Frame";
    String image_url = "";
    String hover_url = "";

    public String getHover_url() {
        return hover_url;
    }

    public void setHover_url(String hover_url) {
        this.hover_url = hover_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

}

/*
 * Names the frame table, its columns and SQL type strings. COLUMNS and TYPES are parallel arrays
 * that DbHelper joins pairwise into the CREATE statement.
 */
package prirebex.stadiumgif.phframe;

public class DbInfo {
    private static final String TYPE_INT = "INTEGER";
    private static final String TYPE_BLOB = "BLOB";
    private static final String TYPE_TEXT = "TEXT";
    private static final String TYPE_TEXT_NOT_NULL = "TEXT NOT NULL";
    private static final String TYPE_DATE = "DATE";
    private static final String TYPE_TIME = "TIME";
    private static final String TYPE_PRIMARY_KEY = "INTEGER PRIMARY KEY AUTOINCREMENT";
    private static final String TYPE_BOOLEAN = "INTEGER(1)";
    private static final String TYPE_INT_UNIQUE = "INTEGER UNIQUE";
    private static final String TYPE_LONG = "LONG";

    public static class LOVE_GIF {
        public static final String TABLE_FRAME = "table_frame";

        public static final String _ID = "_id";
        /**
         * Constant names and column names differ: FRAME_ID is stored as card_id and HOVER_URL as
         * thumb_url.
         */
        public static final String FRAME_ID = "card_id";
        public static final String IMAGE_URL = "image_url";
        public static final String HOVER_URL = "thumb_url";

        public static final String[] COLUMNS = new String[]{_ID, FRAME_ID, IMAGE_URL, HOVER_URL};
        /**
         * Must keep the same length and order as COLUMNS. A different length makes
         * DbHelper.createTable throw, and a different order pairs columns with the wrong types.
         */
        public static final String[] TYPES = new String[]{TYPE_PRIMARY_KEY, TYPE_INT, TYPE_TEXT, TYPE_TEXT};
    }


}

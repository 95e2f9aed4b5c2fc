/*
 * Gson model of the catalogue response: the JSON array under AdActivity fills playstorelist, and
 * each element maps to PlayStore by field name.
 */
package jaldetia.night.vision.adview;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlayStoreResponse
{
    @SerializedName("AdActivity")
    public ArrayList<PlayStore> playstorelist = new ArrayList<PlayStore>();


    public class PlayStore
    {
        public String app_id;
        public String name;
        public String desc;
        public String link;
        public String image;
    }
}

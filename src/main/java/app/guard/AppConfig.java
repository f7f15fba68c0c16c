package app.guard;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings the server gives the app (its behaviors config). update() takes the config's data
 * object; a key it lacks leaves the current value.
 */
public class AppConfig {

    /** 1: the lucky box offer may show on the sing page. */
    public static int luckyBoxSwitch = 0;
    /** review_mode: 1 hides the money parts of the app. */
    public static int auditMode = 0;
    /** Shown instead of the game when no question is left (set by the sing page, not update). */
    public static String endText = "";
    public static String cardUrl = "";
    public static int taskPageStyle = 0;
    public static int tabStyle = 0;
    /** 1: the forced reward video may be closed. */
    public static int can_force_close = 0;
    public static String guide_image_url = "";
    public static JSONArray question_list;
    public static int reward_toast_flag = 0;
    public static int withdraw_level = 10;

    public static void update(JSONObject data) {
        if (data == null) {
            return;
        }
        luckyBoxSwitch = data.optInt("lucky_box_switch", luckyBoxSwitch);
        auditMode = data.optInt("review_mode", auditMode);
        cardUrl = data.optString("card_url", cardUrl);
        taskPageStyle = data.optInt("task_page_style", taskPageStyle);
        tabStyle = data.optInt("tab_style", tabStyle);
        can_force_close = data.optInt("can_force_close", can_force_close);
        guide_image_url = data.optString("guide_image_url", guide_image_url);
        if (data.has("question_list")) {
            question_list = data.optJSONArray("question_list");
        }
        reward_toast_flag = data.optInt("reward_toast_flag", reward_toast_flag);
        withdraw_level = data.optInt("withdraw_level", withdraw_level);
    }
}

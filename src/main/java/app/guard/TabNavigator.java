package app.guard;

import com.liquid.box.message.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Asks the main screen to show the tab with the given key (key_answer_page, key_my_page...).
 */
public class TabNavigator {

    public static void switchTo(String key) {
        EventBus.getDefault().post(new MessageEvent(2, key));
    }
}

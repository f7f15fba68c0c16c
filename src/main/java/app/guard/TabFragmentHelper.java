/*
 * Maps a bottom-tab slot to the class name of the fragment that fills it. getTabClassName uses a
 * fixed order of four positions, while getTabClassNameFromList reads the key of a
 * TabConfigManager.NavigationTab. Both choose between fragment variants using the global
 * AppConfig.taskPageStyle and AppConfig.tabStyle, and both fall back to SingFragment for anything
 * unknown.
 */
package app.guard;

import android.os.Bundle;

import com.callevex.sing.home.joy.CardMainFragment;
import com.callevex.sing.home.me.PersonFragment;
import com.callevex.sing.home.me.PersonFragment2;
import com.callevex.sing.home.sing.SingFragment;
import com.callevex.sing.home.task.TaskFragment;
import com.callevex.sing.home.task.TaskFragmentNew;
import com.callevex.sing.home.task.TaskFragmentSingle;
import com.callevex.sing.home.video.VideoTabFragment;
import com.callevex.sing.home.virus.VirusFragment;

import java.util.List;

/**
 * TabFragment 相关工具类
 * 根据 Tab 位置或配置获取对应的 Fragment 类名
 */
public class TabFragmentHelper {

    /**
     * 根据 Tab 位置获取对应的 Fragment 类名
     *
     * @param tabPosition Tab 位置
     * @param bundle Fragment 参数
     * @return Fragment 类名
     */
    public static String getTabClassName(int tabPosition, Bundle bundle) {
        switch (tabPosition) {
            case 0:
                return SingFragment.class.getName();
            case 1:
                // Only this branch writes to bundle, so a null bundle passes for every other
                // position but throws here.
                bundle.putString("url", AppConfig.cardUrl);
                return CardMainFragment.class.getName();
            case 2:
                // taskPageStyle 1 picks the single-page task fragment, and any other value picks
                // TaskFragment.
                if (AppConfig.taskPageStyle == 1) {
                    return TaskFragmentSingle.class.getName();
                } else {
                    return TaskFragment.class.getName();
                }
            case 3:
                if (AppConfig.tabStyle == 1) {
                    return PersonFragment2.class.getName();
                } else {
                    return PersonFragment.class.getName();
                }
            default:
                return SingFragment.class.getName();
        }
    }

    /**
     * 根据 NavigationTab 列表和位置获取 Fragment 类名
     *
     * @param tabs Tab 列表
     * @param position Tab 位置
     * @param bundle Fragment 参数
     * @return Fragment 类名
     */
    public static String getTabClassNameFromList(List<TabConfigManager.NavigationTab> tabs, int position, Bundle bundle) {
        // Null or empty lists fall back to SingFragment; otherwise position must be below
        // tabs.size() or get throws IndexOutOfBoundsException.
        if (tabs == null || tabs.size() == 0) {
            return SingFragment.class.getName();
        }

        String identifier = tabs.get(position).key;
        LogUtil.debug("TabIndexHelperTag", "position--" + position + "--getTabName " + tabs.get(position).name);

        // A switch on a null key would throw, but keys parsed by fromJsonArray come from optString
        // and are never null.
        switch (identifier) {
            case "key_answer_page":
                return SingFragment.class.getName();
            case "key_virus_page":
                return VirusFragment.class.getName();
            case "key_h5_page":
                // With tabStyle 1 the H5 slot becomes a video tab instead of the card page, and
                // unlike getTabClassName no url is put into bundle.
                return AppConfig.tabStyle == 1 ? VideoTabFragment.class.getName() : CardMainFragment.class.getName();
            case "key_task_page":
                if (AppConfig.taskPageStyle == 1) {
                    return TaskFragmentSingle.class.getName();
                } else {
                    return TaskFragment.class.getName();
                }
            case "key_task_page_new":
                return TaskFragmentNew.class.getName();
            case "key_my_page":
                if (AppConfig.tabStyle == 1) {
                    return PersonFragment2.class.getName();
                } else {
                    return PersonFragment.class.getName();
                }
            default:
                return SingFragment.class.getName();
        }
    }
}

/*
 * Keeps the app's bottom-tab list in the shared static navigationTabs and refreshes it from a
 * server config. requestTabConfig first fills the list from the local file or the bundled asset
 * through loadTabConfig, then posts a request. A reply with code 1, or the cached reply after a
 * network error, goes through applyTabConfig, which stores the reply in preferences, writes its
 * navigation_list to a file and parses it. NavigationTab.fromJsonArray does all parsing: it clears
 * and refills navigationTabs in place, drops forbidden tabs and sorts by index, so the parsing
 * methods hand back that same list object. The loading flag blocks a second request while one is
 * pending or after one has been applied.
 */
package app.guard;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.liquid.box.BaseApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 配置管理类
 * 处理与 Tab 配置相关的所有网络请求和本地存储操作
 */
public class TabConfigManager {

    /**
     * Every parse clears and refills this one list, so callers holding a reference see later
     * updates.
     */
    public static List<NavigationTab> navigationTabs = new ArrayList<>();
    /**
     * It is set before the request and cleared only on failures that applied nothing. After a code
     * 1 reply, or an error answered from the cache, it stays true and later calls return at once.
     */
    private static AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * 请求 Tab 配置
     */
    public static void requestTabConfig() {
        if (loading.get()) {
            return;
        }

        // Loading the local config first gives the UI a tab list before the network answers.
        loadTabConfig();
        loading.set(true);
        PostRequest request = RetrofitHttpManager.post("http://api.example/sing/navigation_config");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                LogUtil.debug("requestTabIndexConfig", "OnFailed---------------isLoading.get()=" + loading.get());
                // On a network error the last reply saved in preferences is applied instead; only
                // when none exists is loading cleared so a later call can retry.
                if (!applyTabConfig(null)) {
                    loading.set(false);
                }
            }

            @Override
            public void onSuccess(String result) {
                handleResponse(result);
            }

            private void handleResponse(String result) {
                LogUtil.debug("requestTabIndexConfig OnSucceed", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code", -1);
                    if (code == 1) {
                        // The result is not needed here: a non-null JSONObject always makes
                        // applyTabConfig return true, so loading stays set.
                        applyTabConfig(jsonObject);
                    } else {
                        loading.set(false);
                    }
                } catch (Exception e) {
                    loading.set(false);
                    e.printStackTrace();
                    LogUtil.debug("requestTabIndexConfig", "Exception e=" + e.getMessage());
                }
            }
        });
    }

    /**
     * 应用 Tab 配置
     * @param jsonObject 配置 JSON 对象，如果为 null 则从本地读取
     * @return 是否成功应用配置
     */
    private static boolean applyTabConfig(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                // The full reply, not just the tab array, is cached under file "tab_config", key
                // "config"; a malformed cached string throws, is swallowed and leaves jsonObject
                // null.
                String config = PrefsUtil.getString("tab_config", "config", "");
                if (StringUtil.isNotEmpty(config)) {
                    jsonObject = new JSONObject(config);
                }
            } else {
                PrefsUtil.putString("tab_config", "config", jsonObject.toString());
            }
        } catch (Exception e) {}

        if (jsonObject == null) {
            // false means no config was available at all, and the error path uses it to clear
            // loading.
            return false;
        }

        try {
            // A reply without "data" makes dataInfo null and the next line throw. That case, and a
            // missing or empty navigation_list, leave the current tabs and file untouched, yet the
            // method still returns true.
            JSONObject dataInfo = jsonObject.optJSONObject("data");
            JSONArray navigationList = dataInfo.getJSONArray("navigation_list");
            if (navigationList.length() > 0) {
                // The array is written to the file before parsing, so the next loadTabConfig
                // starts from this config.
                saveLocalConfig(navigationList.toString());
                parseTabs(navigationList);
            }
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * 解析 Tab 配置数组（委托给 NavigationTab.fromJsonArray）
     * @param tabArray Tab 配置 JSON 数组
     * @return 解析后的 Tab 列表
     */
    public static List<NavigationTab> parseTabs(JSONArray tabArray) {
        // The returned list is navigationTabs itself, refilled by fromJsonArray.
        return NavigationTab.fromJsonArray(tabArray);
    }

    /**
     * 保存本地 Tab 配置
     * @param content Tab 配置 JSON 字符串
     */
    public static void saveLocalConfig(String content) {
        try {
            LogUtil.debug("TabIndexManager", "saveLocalSettings: " + content);
            // Writing a temporary file first means a failed write leaves the previous
            // TabIndexConfig.txt in place; the target is deleted and replaced only after the new
            // content has been written.
            File tempFile = BaseApplication.getContext().getFileStreamPath("TabIndexConfig.txt.tmp");
            FileUtil.writeString(tempFile, content, false);
            File targetFile = BaseApplication.getContext().getFileStreamPath("TabIndexConfig.txt");
            FileUtil.delete(targetFile);
            tempFile.renameTo(targetFile);
        } catch (Exception e) {
        }
    }

    /**
     * 加载本地 Tab 配置
     * @return 解析后的 Tab 列表，如果加载失败则返回默认配置
     */
    public static List<NavigationTab> loadTabConfig() {
        try {
            File targetFile = BaseApplication.getContext().getFileStreamPath("TabIndexConfig.txt");
            // Any exception here, including content that is not a JSON array, falls through to the
            // bundled asset below.
            String content = FileUtil.readString(targetFile);
            LogUtil.debug("TabIndexManager", "preloadLocalSettings: " + content);
            JSONArray arrayJSON = new JSONArray(content);
            return NavigationTab.fromJsonArray(arrayJSON);
        } catch (Exception e) {
            //加载默认配置
            StringBuilder stb = new StringBuilder();
            try {
                InputStream is = BaseApplication.getContext().getAssets().open("maintabs.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String readerLine;
                while ((readerLine = reader.readLine()) != null) {
                    // Lines are joined without separators, which JSON tolerates because line
                    // breaks only appear as whitespace between tokens.
                    stb.append(readerLine);
                }
                reader.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                JSONArray arrayJSON = new JSONArray(stb.toString());
                return NavigationTab.fromJsonArray(arrayJSON);
            } catch (JSONException e1) {
                e1.printStackTrace();
                // If the asset also fails, the list is returned as it stands, possibly still
                // empty.
                return navigationTabs;
            }
        }
    }

    /**
     * 获取当前加载的 Tab 列表
     * @return Tab 列表
     */
    public static List<NavigationTab> getTabs() {
        if (navigationTabs == null || navigationTabs.size() == 0) {
            // Only an empty list triggers loading; a non-empty one is returned as is, even before
            // the server config has arrived.
            navigationTabs = loadTabConfig();
        } else {
            LogUtil.debug("requestTabIndexConfig", "getIndexSettingsList.size = " + navigationTabs.size());
        }
        return navigationTabs;
    }

    /**
     * Tab 配置数据模型
     */
    public static class NavigationTab implements Comparable {
        /**
         * It stays -1 only for tabs built outside fromJsonArray, where optInt gives 0 when "index"
         * is missing.
         */
        public int index = -1;      //tab 的索引
        public int forbid = 0;      //forbid 0允许显示
        public String key;          //key与Fragment的对应关系 用key 匹配对应key的Fragment;
        public String name;
        public String selectedRes;
        public String unSelectedRes;

        @Override
        public int compareTo(Object o) {
            return compareByIndex((NavigationTab)o);
        }

        /**
         * A null or empty array returns navigationTabs without clearing it, so a blank config
         * never wipes the existing tabs.
         */
        public static List<NavigationTab> fromJsonArray(JSONArray arrayJSON) {
            try {
                if (arrayJSON == null || arrayJSON.length() <= 0) {
                    return navigationTabs;
                }
                navigationTabs.clear();
                for (int i = 0; i < arrayJSON.length(); i++) {
                    NavigationTab tab = new NavigationTab();
                    tab.index = arrayJSON.getJSONObject(i).optInt("index");
                    tab.forbid = arrayJSON.getJSONObject(i).optInt("forbid");
                    tab.key = arrayJSON.getJSONObject(i).optString("navigation_key");
                    tab.name = arrayJSON.getJSONObject(i).optString("navigation_name");
                    tab.selectedRes = arrayJSON.getJSONObject(i).optString("selectedRes");
                    tab.unSelectedRes = arrayJSON.getJSONObject(i).optString("unSelectedRes");
                    // Only forbid 0 is kept. For entries {index:2}, {index:0, forbid:1} and
                    // {index:1}, the list becomes the tabs with index 1 and 2.
                    if (tab.forbid == 0) {
                        navigationTabs.add(tab);
                    }
                }
                LogUtil.debug("requestTabIndexConfig", "indexSettingsList.size = " + navigationTabs.size());
            } catch (Exception e) {
            }
            // If an entry fails to parse, the tabs added before it are kept and still sorted here.
            Collections.sort(navigationTabs);
            return navigationTabs;
        }

        public int compareByIndex(NavigationTab bean) {
            // Subtraction orders tabs by ascending index, e.g. 3 - 1 = 2 puts index 1 before index
            // 3.
            return this.index - bean.index;
        }
    }

}

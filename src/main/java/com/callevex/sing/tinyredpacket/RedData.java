package com.callevex.sing.tinyredpacket;

import java.util.List;

/**
 * Reply of small_list, parsed with Gson: the tiny red packs in their positions.
 */
public class RedData {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<TinyRedPack> red_envelope_list;

        public List<TinyRedPack> getRed_envelope_list() {
            return red_envelope_list;
        }
    }
}

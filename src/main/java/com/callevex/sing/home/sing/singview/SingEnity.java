/*
 * Holds the data for one sing round as a plain serializable bean: song and lyric text, play and
 * sing URLs for this round and the next, level and luck counters, novice-prompt values, and two
 * nested score and time pairs. Each private field is read and written only through its own getter
 * and setter. None of the accessors validates, converts or derives a value. Because the class and
 * both nested classes implement Serializable, a whole instance can go through Java serialization
 * as one object graph, including its PerfectBean and BeautBean.
 */
package com.callevex.sing.home.sing.singview;

import java.io.Serializable;

public class SingEnity implements Serializable {

    /**
     * Until a setter runs, the int fields hold 0 and the reference fields hold null, so an unset
     * value can't be told apart from an explicit 0.
     */
    private int game_level;
    private int can_luck;
    private int can_luck_level;
    private String lyric;
    private String m_type;
    private String music_name;
    private int next_extract;
    private int next_luck_level;
    /**
     * The field, getter and setter all use the same next_play_ulr spelling, so renaming one of
     * them means renaming all three, along with any code that maps values by these names.
     */
    private String next_play_ulr;
    private String next_sing_url;
    private int play_time;
    private String play_url;

    /**
     * This reads first_play_url, which is declared further down; Java lets a method use a field
     * declared later in the class, so this order has no effect.
     */
    public String getFirst_play_url() {
        return first_play_url;
    }



    public void setFirst_play_url(String first_play_url) {
        this.first_play_url = first_play_url;
    }

    private String question_id;
    private String show_novice_desc;
    private int show_novice_draw;
    private int show_novice_extract;
    private String sing_url;
    private String title;
    private int total_game_count;
    private int like;
    /**
     * Both nested beans stay null until set, and getPerfect and getBeaut return the stored object
     * itself, so a caller that changes its score or time changes this entity too.
     */
    private PerfectBean perfect;
    private BeautBean beaut;
    private String first_play_url;
    private String music_id;

    public String getMusic_id() {
        return music_id;
    }

    public void setMusic_id(String music_id) {
        this.music_id = music_id;
    }

    public BeautBean getBeaut() {
        return beaut;
    }

    public void setBeaut(BeautBean beaut) {
        this.beaut = beaut;
    }

    public int getCan_luck() {
        return can_luck;
    }

    public void setCan_luck(int can_luck) {
        this.can_luck = can_luck;
    }

    public int getCan_luck_level() {
        return can_luck_level;
    }

    public void setCan_luck_level(int can_luck_level) {
        this.can_luck_level = can_luck_level;
    }

    public int getGame_level() {
        return game_level;
    }

    public void setGame_level(int game_level) {
        this.game_level = game_level;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getM_type() {
        return m_type;
    }

    public void setM_type(String m_type) {
        this.m_type = m_type;
    }

    public String getMusic_name() {
        return music_name;
    }

    public void setMusic_name(String music_name) {
        this.music_name = music_name;
    }

    public int getNext_extract() {
        return next_extract;
    }

    public void setNext_extract(int next_extract) {
        this.next_extract = next_extract;
    }

    public int getNext_luck_level() {
        return next_luck_level;
    }

    public void setNext_luck_level(int next_luck_level) {
        this.next_luck_level = next_luck_level;
    }

    public String getNext_play_ulr() {
        return next_play_ulr;
    }

    public void setNext_play_ulr(String next_play_ulr) {
        this.next_play_ulr = next_play_ulr;
    }

    public String getNext_sing_url() {
        return next_sing_url;
    }

    public void setNext_sing_url(String next_sing_url) {
        this.next_sing_url = next_sing_url;
    }

    public PerfectBean getPerfect() {
        return perfect;
    }

    public void setPerfect(PerfectBean perfect) {
        this.perfect = perfect;
    }

    public int getPlay_time() {
        return play_time;
    }

    public void setPlay_time(int play_time) {
        this.play_time = play_time;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getShow_novice_desc() {
        return show_novice_desc;
    }

    public void setShow_novice_desc(String show_novice_desc) {
        this.show_novice_desc = show_novice_desc;
    }

    public int getShow_novice_draw() {
        return show_novice_draw;
    }

    public void setShow_novice_draw(int show_novice_draw) {
        this.show_novice_draw = show_novice_draw;
    }

    public int getShow_novice_extract() {
        return show_novice_extract;
    }

    public void setShow_novice_extract(int show_novice_extract) {
        this.show_novice_extract = show_novice_extract;
    }

    public String getSing_url() {
        return sing_url;
    }

    public void setSing_url(String sing_url) {
        this.sing_url = sing_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotal_game_count() {
        return total_game_count;
    }

    public void setTotal_game_count(int total_game_count) {
        this.total_game_count = total_game_count;
    }

    /**
     * It is static, so it can be created without an enclosing SingEnity, and it has the same shape
     * as BeautBean; the two are still distinct types and can't be assigned to each other.
     */
    public static class PerfectBean implements Serializable{

        /**
         * Plain ints with no unit or range enforced here; a fresh instance reads 0 for both.
         */
        private int score;
        private int time;

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }

    /**
     * Each accessor works exactly as in PerfectBean, but on a separate pair of fields.
     */
    public static class BeautBean implements Serializable{

        private int score;
        private int time;

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }
    }
}

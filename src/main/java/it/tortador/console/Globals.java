/*
 * Holds application-wide constants and one shared mutable registry: a static map from string keys
 * to TortadorPanel instances, two locale identifiers, integer codes for five sports, and string
 * keys for per-sport settings. Everything is static, so any class reads and writes the same values
 * without creating an instance. The map is the only state that can change at runtime. Every other
 * member is a compile-time constant whose string value matches its own name.
 */
package it.tortador.console;

import it.tortador.console.model.TortadorPanel;

import java.util.HashMap;

public class Globals {
    /**
     * One process-wide map shared by every caller, with no copy or wrapping. HashMap gives no
     * synchronization, so if several threads use it, they must coordinate access themselves.
     * Putting an existing key again replaces the earlier panel.
     */
    public static HashMap<String, TortadorPanel> TortadorPanels = new HashMap<String, TortadorPanel>();

    /**
     * Locale identifiers written as language, underscore, country, the same form that
     * java.util.Locale.toString produces for Italian in Italy and English in the United States.
     */
    public final static String LOCALE_IT_IT="it_IT";
    public final static String LOCALE_EN_US="en_US";

    /**
     * Sport codes are distinct and run from 0 to 4 with no gaps, so they fit switch labels or
     * array indices sized 5. A new sport would take 5 and would not reuse a code.
     */
    public final static int VOLLEY_RC = 0;
    public final static int BASKET_RC = 1;
    public final static int SOCCER_5_RC = 2;
    public final static int SOCCER_RC = 3;
    public final static int RUGBY_RC = 4;

    /**
     * Setting keys are grouped by sport prefix, and each value is spelled exactly like its
     * constant name. The string value is what identifies a setting, so editing a value, not just
     * the constant name, changes the key itself.
     */
    public final static String VOLLEY_SETS = "VOLLEY_SETS";
    public final static String VOLLEY_TIME_OUT_DURATION = "VOLLEY_TIME_OUT_DURATION";
    public final static String VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET = "VOLLEY_MAX_TIMEOUTS_FOR_EACH_SET";
    public final static String VOLLEY_TWO_POINT_MARGIN = "VOLLEY_TWO_POINT_MARGIN";
    public final static String VOLLEY_SET_WIN = "VOLLEY_SET_WIN";
    public final static String VOLLEY_TIE_BREAK_WIN = "VOLLEY_TIE_BREAK_WIN";
    public final static String VOLLEY_END_QUARTER_BUZZER_SOUND = "VOLLEY_END_QUARTER_BUZZER_SOUND";
    public final static String VOLLEY_BUZZER_SOUND_DURATION = "VOLLEY_BUZZER_SOUND_DURATION";
    public final static String VOLLEY_TECHNICAL_TIMEOUT_AT = "VOLLEY_TECHNICAL_TIMEOUT_AT";
    public final static String VOLLEY_TECHNICAL_TIMEOUT_DURATION = "VOLLEY_TECHNICAL_TIMEOUT_DURATION";
    public final static String VOLLEY_TECHNICAL_TIMEOUT = "VOLLEY_TECHNICAL_TIMEOUT";

    /**
     * The basketball keys cover game timing, timeouts, extra time, fouls, buzzer behaviour and the
     * display of decimals in the last minute.
     */
    public final static String BASKET_QUARTERS = "BASKET_QUARTERS";
    public final static String BASKET_QUARTER_DURATION = "BASKET_QUARTER_DURATION";
    public final static String BASKET_TIMEOUT_DURATION = "BASKET_TIMEOUT_DURATION";
    public final static String BASKET_FOULS_BONUS = "BASKET_FOULS_BONUS";
    public final static String BASKET_END_QUARTER_BUZZER_SOUND = "BASKET_END_QUARTER_BUZZER_SOUND";
    public final static String BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER = "BASKET_MAX_TIMEOUTS_FOR_EACH_QUARTER";
    public final static String BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME = "BASKET_MAX_TIMEOUTS_IN_EXTRA_TIME";
    public final static String BASKET_EXTRA_TIME = "BASKET_EXTRA_TIME";
    public final static String BASKET_EXTRA_TIME_DURATION = "BASKET_EXTRA_TIME_DURATION";
    public final static String BASKET_BUZZER_SOUND_DURATION = "BASKET_BUZZER_SOUND_DURATION";
    public final static String BASKET_FOULS_BONUS_FOR_EACH_QUARTER = "BASKET_FOULS_BONUS_FOR_EACH_QUARTER";
    public final static String BASKET_SHOW_DECIMALS_ON_LAST_MINUTE = "BASKET_SHOW_DECIMALS_ON_LAST_MINUTE";

    public final static String SOCCER_QUARTERS = "SOCCER_QUARTERS";
    public final static String SOCCER_QUARTER_DURATION = "SOCCER_QUARTER_DURATION";
    public final static String SOCCER_EXTRA_TIME  = "SOCCER_EXTRA_TIME";
    public final static String SOCCER_EXTRA_TIME_DURATION  = "SOCCER_EXTRA_TIME_DURATION";
    public final static String SOCCER_END_QUARTER_BUZZER_SOUND = "SOCCER_END_QUARTER_BUZZER_SOUND";
    public final static String SOCCER_BUZZER_SOUND_DURATION = "SOCCER_BUZZER_SOUND_DURATION";

    /**
     * The five-a-side soccer keys repeat the basketball fouls and timeout keys, which the plain
     * soccer group does not include.
     */
    public final static String SOCCER_5_QUARTERS = "SOCCER_5_QUARTERS";
    public final static String SOCCER_5_QUARTER_DURATION = "SOCCER_5_QUARTER_DURATION";
    public final static String SOCCER_5_TIMEOUT_DURATION = "SOCCER_5_TIMEOUT_DURATION";
    public final static String SOCCER_5_END_QUARTER_BUZZER_SOUND = "SOCCER_5_END_QUARTER_BUZZER_SOUND";
    public final static String SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER = "SOCCER_5_MAX_TIMEOUTS_FOR_EACH_QUARTER";
    public final static String SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME = "SOCCER_5_MAX_TIMEOUTS_IN_EXTRA_TIME";
    public final static String SOCCER_5_EXTRA_TIME = "SOCCER_5_EXTRA_TIME";
    public final static String SOCCER_5_EXTRA_TIME_DURATION = "SOCCER_5_EXTRA_TIME_DURATION";
    public final static String SOCCER_5_BUZZER_SOUND_DURATION = "SOCCER_5_BUZZER_SOUND_DURATION";
    public final static String SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER  = "SOCCER_5_FOULS_BONUS_FOR_EACH_QUARTER";
    public final static String SOCCER_5_FOULS_BONUS  = "SOCCER_5_FOULS_BONUS";

    /**
     * The rugby group is the smallest, with only periods, their duration and buzzer keys.
     */
    public final static String RUGBY_QUARTERS = "RUGBY_QUARTERS";
    public final static String RUGBY_QUARTER_DURATION = "RUGBY_QUARTER_DURATION";
    public final static String RUGBY_END_QUARTER_BUZZER_SOUND = "RUGBY_END_QUARTER_BUZZER_SOUND";
    public final static String RUGBY_BUZZER_SOUND_DURATION = "RUGBY_BUZZER_SOUND_DURATION";

    /**
     * This key has no sport prefix, unlike the setting keys above it.
     */
    public final static String TORTADOR_PANEL_KEY = "TORTADOR_PANEL_KEY";
}

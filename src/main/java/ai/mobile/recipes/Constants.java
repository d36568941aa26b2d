/*
 * Defines public string constants only, with no behaviour, grouped by prefix into action, category
 * and label texts for tracked events, followed by three standalone keys. Each is a compile-time
 * constant, so its value is copied into every class that reads it, and changing a value requires
 * rebuilding those classes, not just this one.
 */
package ai.mobile.recipes;

/**
 * Callers read these fields statically, so instances of the class carry nothing useful.
 */
public class Constants {
    /**
     * Action values are short English words, except the category-browse action, which is a
     * Bulgarian phrase like the labels.
     */
    public static final String TRACK_ACTION_BROWSE = "Browse";
    /**
     * Its text differs in language from its siblings, so any report that groups actions by value
     * lists it apart from the English ones.
     */
    public static final String TRACK_ACTION_BROWSE_CATEGORY = "Преглед на категория рецепти";
    public static final String TRACK_ACTION_FAVOURITE = "Favourite";
    public static final String TRACK_ACTION_GESTURE = "Gesture";
    public static final String TRACK_ACTION_MENU = "Menu";
    public static final String TRACK_ACTION_PRESS = "Press";
    public static final String TRACK_ACTION_RETRY = "Retry";
    public static final String TRACK_ACTION_SWIPE = "Swipe";
    public static final String TRACK_ACTION_UPDATE = "Update";
    public static final String TRACK_ACTION_VIEW = "View";
    public static final String TRACK_ACTION_VOTE = "Vote";

    /**
     * Category values overlap with action values: "Browse" and "View" appear in both groups.
     * Comparing a string alone cannot tell whether it came from an action or a category constant.
     */
    public static final String TRACK_CATEGORY_BROWSE = "Browse";
    public static final String TRACK_CATEGORY_ERROR = "Error";
    public static final String TRACK_CATEGORY_INTERACTION = "Interaction";
    public static final String TRACK_CATEGORY_NAVIGATION = "Navigation";
    /**
     * The value "UI Interaction" is longer than the field name suggests, and it is distinct from
     * the "Interaction" value on the line above.
     */
    public static final String TRACK_CATEGORY_UI = "UI Interaction";
    public static final String TRACK_CATEGORY_USE_TOOL = "Use Tool";
    public static final String TRACK_CATEGORY_VIEW = "View";

    /**
     * Labels are human-readable Bulgarian sentences rather than identifiers. Editing one changes
     * the exact text recorded from then on, so earlier and later records under the same field no
     * longer match.
     */
    public static final String TRACK_LABEL_ADD_FAVOURITE = "Добавяне на любима рецепта";
    public static final String TRACK_LABEL_BROWSE_ADVICE = "Разглеждане на списък със съвети";
    public static final String TRACK_LABEL_BROWSE_ALPHABET = "Преглед на рецепти по азбучен ред";
    public static final String TRACK_LABEL_BROWSE_CATEGORIES = "Преглед на рецепти по категория";
    public static final String TRACK_LABEL_BROWSE_COUNTRIES = "Преглед на рецепти по държава";
    public static final String TRACK_LABEL_BROWSE_EVENTS = "Преглед на рецепти по повод";
    public static final String TRACK_LABEL_BROWSE_MORE_RESULTS = "Разглеждане на още резултати";
    public static final String TRACK_LABEL_BROWSE_MORE_SEARCH_RESULTS = "Разглеждане на още резултати от търсене";
    public static final String TRACK_LABEL_BROWSE_PRODUCTS = "Разглеждане на списък с продукти";
    public static final String TRACK_LABEL_BROWSE_SEARCH_RESULTS = "Разглеждане на резултати от търсене";
    public static final String TRACK_LABEL_BROWSE_SOURCE = "Преглед на рецепти по източник";
    public static final String TRACK_LABEL_BROWSE_SPICES = "Разглеждане на списък с подправки";
    public static final String TRACK_LABEL_BROWSE_TOP = "Преглед на рецепти от топ";
    public static final String TRACK_LABEL_CALCULATE_TEMPERATURE = "Превръщане на температура";
    public static final String TRACK_LABEL_CALCULATE_VOLUME = "Превръщане на обем";
    public static final String TRACK_LABEL_CALCULATE_WEIGHT = "Превръщане на тегло";
    /**
     * Screen-navigation labels share the "Навигация до екран" wording, which keeps them
     * recognisable as one family when listed by value.
     */
    public static final String TRACK_LABEL_CHANGE_SCREENS_MAIN = "Навигация между основните екрани на апликацията";
    public static final String TRACK_LABEL_CHANGE_TEXT_SIZE_TOUCH = "Промяна на размера на шрифт - жест";
    public static final String TRACK_LABEL_DECREASE_TEXT_SIZE = "Намаляване на шрифт";
    public static final String TRACK_LABEL_INCREASE_TEXT_SIZE = "Уголемяване на шрифт";
    public static final String TRACK_LABEL_OPEN_ABOUT = "Навигация до екран За Приложението";
    public static final String TRACK_LABEL_OPEN_FAVOURITES = "Навигация до екран Любими";
    public static final String TRACK_LABEL_OPEN_FB = "Отваряне на Facebook страницата на Рецепти";
    public static final String TRACK_LABEL_OPEN_HOME = "Навигация до екран Начало";
    public static final String TRACK_LABEL_OPEN_LIBRARY = "Навигация до екран Библиотека";
    public static final String TRACK_LABEL_OPEN_LIBRARY_RECIPES = "Навигация до екран Библиотека - Рецепти";
    public static final String TRACK_LABEL_OPEN_SEARCHBAR = "Показване на поле за търсене";
    public static final String TRACK_LABEL_OPEN_SETTINGS = "Навигация до екран Настройки";
    public static final String TRACK_LABEL_OPEN_TOOLS = "Навигация до екран Инструменти";
    public static final String TRACK_LABEL_REMOVE_FAVOURITE = "Премахване на любима рецепта";
    /**
     * The yes and no retry labels pair with the single retry action, so the choice is carried only
     * by the label text.
     */
    public static final String TRACK_LABEL_RETRY_NO = "Отказ от повторно изпращане на заявка";
    public static final String TRACK_LABEL_RETRY_YES = "Повторно изпращане на заявка";
    public static final String TRACK_LABEL_SET_TIMER = "Стартиране на таймер";
    public static final String TRACK_LABEL_SHARE = "Споделяне на рецепта";
    /**
     * The four update labels distinguish update outcomes by text alone, because all of them pair
     * with the one update action value.
     */
    public static final String TRACK_LABEL_UPDATE = "Обновяване на приложението от самата апликация";
    public static final String TRACK_LABEL_UPDATE_DISMISS = "Отказ от обновяване на приложението";
    public static final String TRACK_LABEL_UPDATE_NO_GMS = "Обновяване на приложението (няма Google Play Services)";
    public static final String TRACK_LABEL_UPDATE_OPEN_SETTINGS = "Обновяване > Настройки";
    public static final String TRACK_LABEL_VIEW_ADVICE = "Преглед на съвет";
    public static final String TRACK_LABEL_VIEW_FULL_IMAGE = "Преглед снимка в пълен размер";
    public static final String TRACK_LABEL_VIEW_PRODUCT = "Преглед на продукт";
    public static final String TRACK_LABEL_VIEW_RANDOM_RECIPE = "Преглед на произволна рецепта";
    /**
     * Each view-recipe-from label names the browsing path that led to the recipe, one label per
     * browse mode above, so a new browse mode needs a matching entry in both groups.
     */
    public static final String TRACK_LABEL_VIEW_RECIPE_FROM_BROWSE_ALPHABET = "Преглед на рецепта от търсене по азбучен ред";
    public static final String TRACK_LABEL_VIEW_RECIPE_FROM_BROWSE_CATEGORIES = "Преглед на рецепта от търсене по категория";
    public static final String TRACK_LABEL_VIEW_RECIPE_FROM_BROWSE_COUNTRIES = "Преглед на рецепта от търсене по държава";
    public static final String TRACK_LABEL_VIEW_RECIPE_FROM_BROWSE_EVENTS = "Преглед на рецепта от търсене по повод";
    public static final String TRACK_LABEL_VIEW_RECIPE_FROM_BROWSE_SOURCE = "Преглед на рецепта от търсене по източник";
    public static final String TRACK_LABEL_VIEW_RECIPE_FROM_BROWSE_TOP = "Преглед на рецепта от топ";
    public static final String TRACK_LABEL_VIEW_RECIPE_FROM_FAVOURITES = "Преглед на рецепта от любими";
    public static final String TRACK_LABEL_VIEW_RECIPE_FROM_SEARCH = "Преглед на рецепта от търсене по ключова дума";
    public static final String TRACK_LABEL_VIEW_RECIPE_OF_THE_DAY = "Преглед на рецепта на деня";
    public static final String TRACK_LABEL_VIEW_SPICE = "Преглед на подправка";
    public static final String TRACK_LABEL_VOTE = "Гласуване";
    public static final String TRACK_LABEL_VOTE_CANCEL = "Отказ от гласуване";
    public static final String TRACK_LABEL_VOTE_OPEN_SETTINGS = "Гласуване > Настройки";

    /**
     * Unlike the tracking texts, this value is an identifier, so it must stay stable wherever it
     * was registered or referenced.
     */
    public static final String NOTIF_CHANNEL_TIMER = "channelTimer";
    /**
     * Any saved data keyed by this name depends on the literal text, not the field name. Changing
     * the text leaves values stored under the old key unreachable.
     */
    public static final String PREF_KEY_STORAGE_PERMISSION_DIALOG_SHOWN = "permission_dialog_shown";
    /**
     * The value repeats the field name exactly, so code comparing against the literal or the
     * constant sees the same string.
     */
    public static final String TIMER_NOTIFICATION_DISMISSED = "TIMER_NOTIFICATION_DISMISSED";
}

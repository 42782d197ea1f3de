package com.eldato.UI;

/**
 * The summon (请神) prompt: its view and the text it shows, the default text while the view is on
 * screen and the text of the summon step otherwise. The step starts again each day.
 */
public class QuestPanel {
    private static QuestPanel instance;
    public Widget view;
    public String content;

    public static QuestPanel getInstance() {
        return instance;
    }

    public String createDefaultContent() {
        return "请神";
    }

    public String createContent(int step) {
        return step > 0 ? "请神 第" + step + "步" : createDefaultContent();
    }
}

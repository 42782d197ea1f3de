/*
 * Submits the feedback input's text as a type 1 feedback request, or shows a prompt instead when
 * that text is empty.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;

class FeedbackSubmitListener implements ClickListener {
    final SettingsPanel panel;

    FeedbackSubmitListener(SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget disappearBtn) {
        if (CommonUtil.isEmpty(panel.feedbackInput.getText())) {
            MessageBox.show("提示", "请输入反馈内容！", null);
        } else {
            panel.sendFeedback(1, panel.feedbackInput.getText());
        }
        return true;
    }
}

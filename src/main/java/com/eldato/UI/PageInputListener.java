/*
 * Checks a typed page number and moves the panel to that page. Empty input shows a message and
 * leaves the field as it is; any other input clears the field after the checks.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;

class PageInputListener implements TextChangeListener {
    final ActivityPanel2 panel;

    PageInputListener(ActivityPanel2 panel) {
        this.panel = panel;
    }

    @Override
    public void onTextChanged(TextInput input) {
        String inputText = input.getText();
        if (CommonUtil.isEmpty(inputText)) {
            MessageBox.showInfo("\u63d0\u793a", "\u9875\u53f7\u4e0d\u80fd\u4e3a\u7a7a", null);
        } else {
            // Digits only and at most 6 characters, which keeps parseInt within int range.
            if (!CommonUtil.isDigits(inputText)) {
                MessageBox.showInfo("", "\u8bf7\u8f93\u5165\u7eaf\u6570\u5b57", null);
            } else if (inputText.length() > 6) {
                MessageBox.showWarning("\u63d0\u793a", "\u8d85\u8fc7\u4e86\u6700\u5927\u503c", null);
            } else {
                int page = Integer.parseInt(inputText);
                // The valid range is 1 to pageCount; with 12 pages, for example, 0 and 13 are
                // refused.
                if (page <= 0 || page > panel.pageCount) {
                    MessageBox.showInfo("\u63d0\u793a", "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u9875\u53f7", null);
                } else {
                    panel.currentPage = page;
                    // Both cached fields are cleared before refreshPage is called with the chosen
                    // page.
                    panel.cachedPage = null;
                    panel.cachedList = null;
                    ActivityPanel2.refreshPage(panel, panel.currentPage);
                }
            }
            panel.pageInput.setText("");
        }
    }
}

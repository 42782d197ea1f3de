/*
 * Closes the skill page it was built with when its widget is clicked, and reports the click as
 * handled.
 */
package com.eldato.UI;

class ClosePageListener implements ClickListener {

        final SkillPageView owner;

        ClosePageListener(SkillPageView owner) {
            this.owner = owner;
        }

        @Override
        public boolean onClick(Widget arg0) {
        	owner.close();
            return true;
        }
    }

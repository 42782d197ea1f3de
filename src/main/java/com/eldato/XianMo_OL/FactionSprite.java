/*
 * Copies a team-battle sprite's name, type, head, level and hp from Faction's static sprite tables
 * by id. An id of 0 or less, or one absent from Faction.spriteIds, leaves the default 0 and null
 * fields.
 */
package com.eldato.XianMo_OL;

public class FactionSprite {
    final Faction owner;
    public int spriteId;
    public String spriteName;
    public int spriteType;
    public String spriteHead;
    public int spriteLevel;
    public int spriteHpValue;

    public FactionSprite( Faction owner, int spriteId ) {
        this.owner = owner;
        if ( spriteId > 0 ) {
            int i = CommonUtil.indexOf( Faction.spriteIds, spriteId );
            // The index found in spriteIds selects the same slot in every parallel table.
            if(i >= 0){
                this.spriteId = spriteId;
                this.spriteName = Faction.spriteNames[i];
                this.spriteType = Faction.spriteTypes[i];
                this.spriteHead = Faction.spriteHeads[i];
                this.spriteLevel = Faction.spriteLevels[i];
                this.spriteHpValue = Faction.spriteHp[i];
            }
        }
    }
}

/*
 * Applies the server's reply to each pet-panel request, choosing a branch by request id. Each
 * branch updates pets, skill books, the book grid and resource counters held in GameData and in
 * the panel's static and instance fields, then usually shows a message box. The pet, skill, book
 * or grid cell changed is whichever one the panel's selection fields name when the reply arrives.
 * Non-zero result codes go first to the city scene's error handler. Realm upgrades also start a
 * scroll animation whose callbacks later lower the panel's flags, and any exception is printed and
 * swallowed.
 */
package com.eldato.UI;

import org.json.JSONArray;

// ==========================================
// 宠物面板的联网请求回调处理
// ==========================================
class PetActionListener implements com.eldato.XianMo_OL.TextListener {
    /**
     * The panel's selection indices (CurrentPet, SelectedSkill, SelectedBook, SelectedGrid and the
     * soul indices) decide which objects each reply changes, and its Busy flag is cleared at the
     * end of handling.
     */
    final PetSkillPanel panel; // 所属面板

    PetActionListener(PetSkillPanel p) { panel = p; } // 构造注入所属面板

    /**
     * reqId both picks the branch and is the key into NetRequest.lastMessages for the log line;
     * code 0 leads to the success branches, and payload holds a branch-specific value such as a
     * 1/0 outcome, a book id or a JSON array of ids.
     */
    @Override
    public void onText(int reqId, int code, String payload) {
        try {
            // 输出操作指令名、结果及返回数据日志
            com.eldato.XianMo_OL.DebugLog.print("联网监听act="+(String)com.eldato.XianMo_OL.NetRequest.lastMessages.get(reqId)+",result="+code+",strData="+payload);
            // If there is no scene, or its handler reports the error as unhandled, control falls
            // through to the Busy reset without touching any game state.
            if (code != 0) { // 返回值非0时交由场景处理错误
                 if (com.eldato.XianMo_OL.CityScene.getInstance() != null && com.eldato.XianMo_OL.CityScene.getInstance().handleNetworkError(payload)) return; // 错误已处理时直接返回
            } else {
                if (reqId == 3002) { // 消息 ID 3002：宠物升级
                    // This return also skips the final Busy reset.
                    if (com.eldato.XianMo_OL.GameData.getInstance().pets==null) return; // 没有宠物数据时不处理
                    // 从经验池扣除升级所需经验
                    com.eldato.XianMo_OL.GameData.getInstance().addExpPool(3002, 1, -com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].getNextLevelExp());
                    // 服务器返回1表示升级成功
                    if (com.eldato.engine.GameUtil.parseInt(payload) == 1) {
                        com.eldato.XianMo_OL.Pet p = com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet];
                        // The level is raised locally, and bindPetStats then redraws the panel's
                        // figures from the changed pet.
                        p.level++; // 等级 +1
                        panel.bindPetStats(p); // 刷新面板基础属性呈现
                        MessageBox.showMessage("", "宠物成功升级到" + p.level + "级！", null); // 弹出信息框
                    } else MessageBox.showMessage("", "宠物升级失败！", null); // 失败反馈
                    
                    // 使用道具升级时扣除一个道具
                    if (panel.BoostIndex==1) {
                        com.eldato.XianMo_OL.GameData.getInstance().addLuck(3002, 1, -1);
                        if (com.eldato.XianMo_OL.GameData.getInstance().getLuckCount()<=0) {
                            MessageBox.showAlert("提示", panel.LuckName+"已用完，现在升级不使用道具！", null);
                            panel.BoostIndex=0;
                        }
                    } else if (panel.BoostIndex==2) {
                        com.eldato.XianMo_OL.GameData.getInstance().addHighLuck(3002, 1, -1);
                        if (com.eldato.XianMo_OL.GameData.getInstance().getHighLuckCount()<=0) {
                            MessageBox.showAlert("提示", panel.LuckName+"已用完，现在升级不使用道具！", null);
                            panel.BoostIndex=0;
                        }
                    }
                } else if (reqId == 3012) { // 消息 ID 3012：设置出战宠物
                    if (com.eldato.XianMo_OL.GameData.getInstance().pets==null) return;
                    // Clearing isMain on every pet before setting the chosen one leaves exactly
                    // one pet active; petCurrent then refers to that same Pet object.
                    for (int i=0;i<com.eldato.XianMo_OL.GameData.getInstance().pets.length;i++) com.eldato.XianMo_OL.GameData.getInstance().pets[i].isMain=false; // 取消所有宠物的出战状态
                    com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].isMain=true; // 标记选中的宠物出战
                    com.eldato.XianMo_OL.GameData.getInstance().petCurrent = com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet]; // 设为当前出战宠物
                    // Scans the scene's layer objects for a type-7 entry whose battleField id
                    // equals the player's own team role, retitles it with the new pet's display
                    // name (argument 10) and stops at the first match.
                    if (com.eldato.XianMo_OL.CityScene.getInstance().layerManager!=null && com.eldato.XianMo_OL.CityScene.getInstance().layerManager.objects!=null) {
                        // 更新地图上属于当前角色的宠物名称
                        for (int i=0;i<com.eldato.XianMo_OL.CityScene.getInstance().layerManager.objects.length;i++) {
                            com.eldato.XianMo_OL.ButtonGroup bg = (com.eldato.XianMo_OL.ButtonGroup)com.eldato.XianMo_OL.CityScene.getInstance().layerManager.objects[i];
                            // The type test comes first, so && keeps objects of other types from
                            // being cast to Pet.
                            if (bg.getType()==7 && ((com.eldato.XianMo_OL.Pet)bg).battleField.getId()==com.eldato.XianMo_OL.GameData.getInstance().teamRoles[com.eldato.XianMo_OL.GameData.selfIndex].getId()) {
                                com.eldato.XianMo_OL.Pet np = com.eldato.XianMo_OL.GameData.getInstance().petCurrent;
                                ((com.eldato.XianMo_OL.ButtonGroup)com.eldato.XianMo_OL.CityScene.getInstance().layerManager.objects[i]).setTitle(com.eldato.XianMo_OL.GameData.getInstance().petCurrent.getDisplayName(10));
                                break; // 名字更新后跳出
                            }
                        }
                    }
                } else if (reqId == 3011) { // 消息 ID 3011：传魂，将源宠物的等级、境界和技能转给目标宠物
                    // Level is copied before the source is reset; swapping these lines would give
                    // the target 1 (e.g. source 40 gives target 40, then source becomes 1).
                    panel.SoulTargets[panel.SoulTargetIndex].level=panel.SoulPets[panel.SoulPetIndex].level; // 转移等级
                    panel.SoulPets[panel.SoulPetIndex].level=1;
                    
                    // These refreshes run after the levels move but before the stage data below
                    // does.
                    panel.bindPetStats(panel.SoulPets[panel.SoulPetIndex]); // 刷新两只宠物的属性
                    panel.bindPetStats(panel.SoulTargets[panel.SoulTargetIndex]);
                    
                    // 转移境界与阶段
                    panel.SoulTargets[panel.SoulTargetIndex].stageProgress=panel.SoulPets[panel.SoulPetIndex].stageProgress;
                    panel.SoulPets[panel.SoulPetIndex].stageProgress=0;
                    // stage and stageProgress follow the same copy-then-reset order, leaving the
                    // source at stage 1 and progress 0.
                    panel.SoulTargets[panel.SoulTargetIndex].stage=panel.SoulPets[panel.SoulPetIndex].stage;
                    panel.SoulPets[panel.SoulPetIndex].stage=1;
                    
                    // 转移当前阶段、下一阶段信息，源宠物按重置后的境界重建
                    panel.SoulTargets[panel.SoulTargetIndex].currentStageInfo = panel.SoulPets[panel.SoulPetIndex].currentStageInfo;
                    // The target takes the source's PetStage objects by reference, and the source
                    // gets new ones built from its reset values: stage 1 as current and stage 2 as
                    // next, both at progress 0.
                    panel.SoulPets[panel.SoulPetIndex].currentStageInfo = new com.eldato.XianMo_OL.PetStage(java.util.Objects.requireNonNull(panel.SoulPets[panel.SoulPetIndex]), panel.SoulPets[panel.SoulPetIndex].stage,
                            panel.SoulPets[panel.SoulPetIndex].stageProgress, panel.SoulPets[panel.SoulPetIndex].getRealm(), panel.SoulPets[panel.SoulPetIndex].petGroup);
                    panel.SoulTargets[panel.SoulTargetIndex].nextStageInfo = panel.SoulPets[panel.SoulPetIndex].nextStageInfo;
                    panel.SoulPets[panel.SoulPetIndex].nextStageInfo = new com.eldato.XianMo_OL.PetStage(java.util.Objects.requireNonNull(panel.SoulPets[panel.SoulPetIndex]), panel.SoulPets[panel.SoulPetIndex].stage+1,
                            panel.SoulPets[panel.SoulPetIndex].stageProgress, panel.SoulPets[panel.SoulPetIndex].getRealm(), panel.SoulPets[panel.SoulPetIndex].petGroup);
                    // 转移技能栏并清空源宠物的技能
                    panel.SoulTargets[panel.SoulTargetIndex].equipment = panel.SoulPets[panel.SoulPetIndex].equipment;
                    // The skill array itself passes to the target, so the source needs a new array
                    // of 8 empty slots or both pets would share one.
                    panel.SoulPets[panel.SoulPetIndex].equipment = new com.eldato.XianMo_OL.SkillLevel[8];
                    panel.SoulTargets[panel.SoulTargetIndex].nextStageIndex = panel.SoulPets[panel.SoulPetIndex].nextStageIndex;
                    // After the reset this sets the source's nextStageIndex to 0+1, which is 1.
                    panel.SoulPets[panel.SoulPetIndex].nextStageIndex = panel.SoulPets[panel.SoulPetIndex].stageProgress+1;
                    
                    // Each add* call takes the request id, then 1, then a signed change; here
                    // DefaultCost coin is subtracted.
                    com.eldato.XianMo_OL.GameData.getInstance().addCoin(3011, 1, -panel.DefaultCost); // 扣除传魂费用
                    MessageBox.showMessage("", "传魂成功！", null);
                    
                    // 刷新当前宠物属性
                    panel.PetStats = com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].collectStatBonuses();
                    panel.AttrCache2=null;
                    panel.AttrCache3=null;
                } else if (reqId == 3001) { // 消息 ID 3001：放生宠物
                    // With one pet or fewer left, the list becomes null instead of going through
                    // removePet, and the branch clears Busy itself and returns because the code
                    // below indexes pets.
                    if (com.eldato.XianMo_OL.GameData.getInstance().pets!=null && com.eldato.XianMo_OL.GameData.getInstance().pets.length<=1) { // 仅剩一只宠物时放生后清空列表
                        com.eldato.XianMo_OL.Pet p1 = com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet];
                        // The released pet's getTotalExpNeeded is added to the exp pool.
                        com.eldato.XianMo_OL.GameData.getInstance().addExpPool(3001, 1, p1.getTotalExpNeeded()); // 放生所得经验加入经验池
                        MessageBox.showMessage("", "您放生了宠物"+com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].getName(), null);
                        com.eldato.XianMo_OL.GameData.getInstance().pets=null;
                        panel.CurrentPet=0;
                        panel.Busy = false;
                        return;
                    }
                    com.eldato.XianMo_OL.Pet p2 = com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet];
                    com.eldato.XianMo_OL.GameData.getInstance().addExpPool(3001, 1, p2.getTotalExpNeeded());
                    MessageBox.showMessage("", "您放生了宠物"+com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].getName()+"，获得经验池经验："+p2.getTotalExpNeeded(), null);
                    
                    // removePet returns the new array that replaces GameData's list; the clamp
                    // then keeps CurrentPet in range (releasing index 3 of 4 pets leaves 3 pets
                    // and CurrentPet 2).
                    com.eldato.XianMo_OL.GameData.getInstance().pets=com.eldato.XianMo_OL.Pet.removePet(com.eldato.XianMo_OL.GameData.getInstance().pets, com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet]); // 从列表移除
                    if (panel.CurrentPet>com.eldato.XianMo_OL.GameData.getInstance().pets.length-1) panel.CurrentPet = com.eldato.XianMo_OL.GameData.getInstance().pets.length-1; // 防越界
                    // Rebuilds the pet view at offset (307, 146) from the panel origin, resizes
                    // SelectedPets to the new count with every entry false, and reselects the
                    // clamped index.
                    panel.initPetView(panel.getPanelX()+307, panel.getPanelY()+146);
                    panel.SelectedPets=new boolean[com.eldato.XianMo_OL.GameData.getInstance().pets!=null?com.eldato.XianMo_OL.GameData.getInstance().pets.length:0];
                    panel.selectPetIndex(panel.CurrentPet);
                    
                    panel.PetStats = com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].collectStatBonuses();
                    panel.AttrCache2=null;
                    panel.AttrCache3=null;
                } else if (reqId == 3003) { // 消息 ID 3003：提升宠物境界
                    // The luck choice for a realm attempt is stored on the skill-book cell at the
                    // pet's nextStageIndex; it is read and spent here, whatever the outcome,
                    // before the branches below change nextStageIndex.
                    if (panel.SkillBookItems[com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].nextStageIndex].selectedSlot==1) {
                        com.eldato.XianMo_OL.GameData.getInstance().addLuck(3003, 1, -1); // 扣除一个道具
                        if (com.eldato.XianMo_OL.GameData.getInstance().getLuckCount()<=0) {
                            MessageBox.showAlert("提示", panel.LuckName+"已用完，现在升级不使用道具！", null); panel.SkillBookItems[com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].nextStageIndex].selectedSlot=0;
                        }
                    }
                    else if (panel.SkillBookItems[com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].nextStageIndex].selectedSlot==2) {
                        com.eldato.XianMo_OL.GameData.getInstance().addHighLuck(3003, 1, -1); // 扣除一个道具
                        if (com.eldato.XianMo_OL.GameData.getInstance().getHighLuckCount()<=0) { MessageBox.showAlert("提示", panel.LuckName+"已用完，现在升级不使用道具！", null); panel.SkillBookItems[com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].nextStageIndex].selectedSlot=0; }
                    }
                    if (com.eldato.engine.GameUtil.parseInt(payload)==1) { // 境界提升成功
                        com.eldato.XianMo_OL.Pet p = com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet];
                        // 已在最后境界，只提升阶段
                        if (p.stage>=com.eldato.XianMo_OL.Pet.maxRealm&&p.stageProgress+1>=com.eldato.XianMo_OL.Pet.maxStage-1) {
                            // In the top realm only progress advances. PendingFlag and Flag are
                            // raised and the skill-book view scrolls one extent forward, with
                            // 100.0F passed to animateTo; the callback lowers the flags when the
                            // scroll ends.
                            p.stageProgress++; panel.PendingFlag = true; panel.Flag=true; panel.SkillBookView.animateTo(panel.SkillBookView.getOffset()+panel.SkillBookView.getExtent(), 100.0F, new RealmUpgradeCallbackOne(this, p));
                            com.eldato.XianMo_OL.DebugLog.print(PetSkillPanel.TAG+"在最后境界且处于第9阶段！");
                        }
                        else if (p.stage+1>=com.eldato.XianMo_OL.Pet.maxRealm&&p.stageProgress>=com.eldato.XianMo_OL.Pet.maxStage-1) {
                            // The pet enters the next realm at progress 0, and nextStageInfo is
                            // set to the same PetStage object as currentStageInfo.
                            p.stage++; p.stageProgress=0; p.nextStageIndex++; p.currentStageInfo = new com.eldato.XianMo_OL.PetStage(p, p.stage,0, p.getRealm(), p.petGroup); p.nextStageInfo=p.currentStageInfo;
                            panel.PendingFlag = true; panel.Flag=true; panel.SkillBookView.animateTo(panel.SkillBookView.getOffset()+panel.SkillBookView.getExtent(), 100.0F, new RealmUpgradeCallbackTwo(this, p));
                            com.eldato.XianMo_OL.DebugLog.print(PetSkillPanel.TAG+"在倒数第二境界且处于第10阶段！");
                        }
                        // 不在最后境界且阶段已满时进入下一境界
                        else if (p.stage<com.eldato.XianMo_OL.Pet.maxRealm&&p.stageProgress>=com.eldato.XianMo_OL.Pet.maxStage-1) {
                            // Here the next PetStage is built for stage+1. Both constructors are
                            // given progress 0 directly, so resetting stageProgress last does not
                            // change them.
                            p.stage++; p.nextStageIndex++; p.currentStageInfo = new com.eldato.XianMo_OL.PetStage(p, p.stage,0, p.getRealm(), p.petGroup); p.nextStageInfo = new com.eldato.XianMo_OL.PetStage(p, p.stage+1,0, p.getRealm(), p.petGroup); p.stageProgress=0;
                            panel.PendingFlag = true; panel.Flag=true; panel.SkillBookView.animateTo(panel.SkillBookView.getOffset()+panel.SkillBookView.getExtent(), 100.0F, new RealmUpgradeCallbackThree(this, p));
                            com.eldato.XianMo_OL.DebugLog.print(PetSkillPanel.TAG+"不在最后境界且处于第10阶段！");
                        }
                        else if (p.stage<com.eldato.XianMo_OL.Pet.maxRealm&&p.stageProgress+1>=com.eldato.XianMo_OL.Pet.maxStage-1) {
                            // This case does not scroll or raise the flags: nextStageIndex returns
                            // to 0 and the skill-book view is rebuilt by initSkillBookView.
                            p.stageProgress++; p.nextStageIndex=0; panel.initSkillBookView();
                            com.eldato.XianMo_OL.DebugLog.print(PetSkillPanel.TAG+"不在最后境界且处于第9阶段！");
                        }
                        // 其它情况提升一个阶段
                        else {
                            // Progress and nextStageIndex each rise by one, and the callback
                            // selects the cell at the new nextStageIndex once the scroll ends.
                            p.stageProgress++; p.nextStageIndex++;
                            panel.PendingFlag = true; panel.Flag=true; panel.SkillBookView.animateTo(panel.SkillBookView.getOffset()+panel.SkillBookView.getExtent(), 100.0F, new RealmUpgradeCallbackFour(this, p));
                            com.eldato.XianMo_OL.DebugLog.print(PetSkillPanel.TAG+"其它境界升级！");
                        }
                        panel.PetStats = p.collectStatBonuses();
                        // The realm pill cost is statBonuses[0] of currentStageInfo, read after
                        // the branch above, so after a realm change it comes from the newly built
                        // stage object.
                        int n=com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].currentStageInfo.statBonuses[0];
                        com.eldato.XianMo_OL.GameData.getInstance().addRealmPill(3003, 1, -n); // 扣除境界提升消耗
                        MessageBox.showMessage("", "宠物境界提升成功！", null);
                    } else { // 境界提升失败
                        int n=com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].currentStageInfo.statBonuses[0];
                        // On failure the cost normally comes from currentStageInfo, but once
                        // stageProgress+1 reaches maxStage it is taken from nextStageInfo.
                        if (com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].stageProgress+1>=com.eldato.XianMo_OL.Pet.maxStage) n=com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet].nextStageInfo.statBonuses[0];
                        com.eldato.XianMo_OL.GameData.getInstance().addRealmPill(3003, 1, -n);
                        MessageBox.showMessage("", "宠物境界提升失败！", null);
                    }
                    // Runs after either outcome, setting SubState to 0 and dropping the attribute
                    // caches.
                    panel.SubState=0; panel.AttrCache2=null; panel.AttrCache3=null;
                } else if (reqId == 3004) { // 消息 ID 3004：获得一本新技能书放入空格
                     int idx=0;
                     // Takes the first null book slot, and the loop condition also covers a null
                     // BookSlots array; if no slot is null, idx keeps its initial 0.
                     for (int i=0;PetSkillPanel.BookSlots!=null && i<PetSkillPanel.BookSlots.length;i++) { if (PetSkillPanel.BookSlots[i]==null) { idx=i; break; } }
                     // The payload is parsed as the book id; 12 is the first argument of every
                     // skill-book Item built in this listener, with count 1.
                     PetSkillPanel.BookSlots[idx] = new com.eldato.XianMo_OL.Item(12, com.eldato.engine.GameUtil.parseInt(payload), 1);
                     // A free refresh is used first; ProgressLimit coin is charged only when
                     // FreeRefreshCount is already 0.
                     if (PetSkillPanel.FreeRefreshCount > 0) PetSkillPanel.FreeRefreshCount--; else com.eldato.XianMo_OL.GameData.getInstance().addCoin(3004, 1, -panel.ProgressLimit); // 优先使用免费次数
                } else if (reqId == 3005) { // 消息 ID 3005：批量刷新技能书格子
                    // Ids from the JSON array fill BookSlots from index 0 in order. optInt gives 0
                    // for an element that is not a number, slots past the array's length keep
                    // their contents, and DefaultLimit coin is charged.
                    JSONArray ja = new JSONArray(payload); int idx=0;
                    while (ja!=null && idx<ja.length()) { PetSkillPanel.BookSlots[idx] = new com.eldato.XianMo_OL.Item(12, ja.optInt(idx), 1); idx++; }
                    com.eldato.XianMo_OL.GameData.getInstance().addCoin(3005, 1, -panel.DefaultLimit);
                } else if (reqId == 3006) { // 消息 ID 3006：收取格子中的技能书
                    // The selected cell's Item gets the payload id and is appended to SkillBooks;
                    // its name is read for the message before the cell is set to null.
                    PetSkillPanel.BookSlots[panel.SelectedGrid].setId(com.eldato.engine.GameUtil.parseInt(payload));
                    PetSkillPanel.SkillBooks=com.eldato.XianMo_OL.Item.appendItem(PetSkillPanel.SkillBooks, PetSkillPanel.BookSlots[panel.SelectedGrid]); // 加入技能书列表
                    MessageBox.showMessage("", "您收获了技能书"+PetSkillPanel.BookSlots[panel.SelectedGrid].getName(), null);
                    PetSkillPanel.BookSlots[panel.SelectedGrid]=null;
                } else if (reqId == 3007) { // 消息 ID 3007：宠物学习技能书
                    com.eldato.XianMo_OL.Pet p = com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet];
                    // The break means only the first empty skill slot is filled; if all slots are
                    // taken, nothing is learned, the book is kept and no message appears.
                    for (int i=0;i<p.equipment.length;i++) {
                        if (p.equipment[i]==null) {
                            p.equipment[i]=new com.eldato.XianMo_OL.SkillLevel(java.util.Objects.requireNonNull(p), PetSkillPanel.SkillBooks[panel.SelectedBook].getNum()); // 放入第一个空技能栏
                            PetSkillPanel.SkillBooks = com.eldato.XianMo_OL.Item.removeItem(PetSkillPanel.SkillBooks, PetSkillPanel.SkillBooks[panel.SelectedBook]); // 移除已学的技能书
                            MessageBox.showMessage("", p.getName()+"成功学习了技能"+p.equipment[i].getName(), null); break;
                        }
                    }
                    // SelectedBook is clamped to the shorter list, e.g. removing index 2 of 3
                    // books sets it to 1.
                    if (PetSkillPanel.SkillBooks!=null && panel.SelectedBook>PetSkillPanel.SkillBooks.length-1) panel.SelectedBook=PetSkillPanel.SkillBooks.length-1;
                } else if (reqId == 3008) { // 消息 ID 3008：技能修炼
                    com.eldato.XianMo_OL.Pet p = com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet];
                    // The skill's level rises by one only when the payload is 1.
                    if (com.eldato.engine.GameUtil.parseInt(payload)==1) {
                        p.equipment[panel.SelectedSkill].setLevel(p.equipment[panel.SelectedSkill].getLevel()+1); // 升级加一
                        MessageBox.showMessage("", p.equipment[panel.SelectedSkill].getName()+"成功修炼到第"+p.equipment[panel.SelectedSkill].getLevel()+"重", null);
                    } else MessageBox.showMessage("", p.equipment[panel.SelectedSkill].getName()+"修炼失败", null);
                    // The exp pool is charged after any level change, so on success getDamage is
                    // read at the new level; a failed attempt is charged too.
                    com.eldato.XianMo_OL.GameData.getInstance().addExpPool(3008, 1, -p.equipment[panel.SelectedSkill].getDamage()); // 扣除修炼消耗的经验池经验
                    // At MasterLevel or above, LockedBook becomes an Item with the skill's
                    // getCooldown value as id and count 0.
                    if (p.equipment[panel.SelectedSkill].getLevel()>=panel.MasterLevel) panel.LockedBook = new com.eldato.XianMo_OL.Item(12, p.equipment[panel.SelectedSkill].getCooldown(), 0);
                    // Uses the same luck-item rules as the upgrade branch, driven by
                    // TrainBoostIndex.
                    if (panel.TrainBoostIndex==1) {
                        com.eldato.XianMo_OL.GameData.getInstance().addLuck(3008, 1, -1); if (com.eldato.XianMo_OL.GameData.getInstance().getLuckCount()<=0) { MessageBox.showAlert("提示", panel.LuckName+"已用完，现在升级不使用道具！", null); panel.TrainBoostIndex=0; }
                    } else if (panel.TrainBoostIndex==2) {
                        com.eldato.XianMo_OL.GameData.getInstance().addHighLuck(3008, 1, -1); if (com.eldato.XianMo_OL.GameData.getInstance().getHighLuckCount()<=0) { MessageBox.showAlert("提示", panel.LuckName+"已用完，现在升级不使用道具！", null); panel.TrainBoostIndex=0; }
                    }
                    // When getCooldown is 0 or less and the level has reached Pet.maxSkillSlots,
                    // SubState returns to 0 and a top-level message is shown.
                    if (p.equipment[panel.SelectedSkill].getCooldown()<=0&&p.equipment[panel.SelectedSkill].getLevel()>=com.eldato.XianMo_OL.Pet.maxSkillSlots) { panel.SubState=0; MessageBox.showMessage("", "此技能已升级到最高级了！", null); }
                } else if (reqId == 3010) { // 消息 ID 3010：遗忘技能
                    com.eldato.XianMo_OL.Pet p = com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet];
                    // getTotalCost is refunded and shown, both read before the slot is set to
                    // null.
                    com.eldato.XianMo_OL.GameData.getInstance().addExpPool(3010, 1, p.equipment[panel.SelectedSkill].getTotalCost()); // 返回池经验
                    MessageBox.showMessage("", "成功遗忘技能"+p.equipment[panel.SelectedSkill].getName()+"，获得经验池经验："+p.equipment[panel.SelectedSkill].getTotalCost(), null);
                    p.equipment[panel.SelectedSkill]=null;
                } else if (reqId == 3009) { // 消息 ID 3009：技能晋阶
                    com.eldato.XianMo_OL.Pet p = com.eldato.XianMo_OL.GameData.getInstance().pets[panel.CurrentPet];
                    // The old SkillLevel is kept only so the message can name it after the slot
                    // gets a new one built from NextBook's number.
                    com.eldato.XianMo_OL.SkillLevel os = p.equipment[panel.SelectedSkill];
                    p.equipment[panel.SelectedSkill]=new com.eldato.XianMo_OL.SkillLevel(java.util.Objects.requireNonNull(p), panel.NextBook.getNum()); // 替换
                    PetSkillPanel.SkillBooks = com.eldato.XianMo_OL.Item.removeItem(PetSkillPanel.SkillBooks, panel.NextBook); // 移除所用的技能书
                    // Clamped in the same way as after learning a book.
                    if (PetSkillPanel.SkillBooks!=null && panel.SelectedBook>PetSkillPanel.SkillBooks.length-1) panel.SelectedBook=PetSkillPanel.SkillBooks.length-1;
                    MessageBox.showMessage("", os.getName()+"技能成功晋阶到"+p.equipment[panel.SelectedSkill].getName(), null);
                } else if (reqId == 3013) { // 消息 ID 3013：技能书转化为经验池经验
                    // The book's getExpValue is added as a long; the book is then removed and
                    // SelectedBook clamped.
                    com.eldato.XianMo_OL.GameData.getInstance().addExpPool(3013, 1, (long)PetSkillPanel.SkillBooks[panel.SelectedBook].getExpValue());
                    MessageBox.showMessage("", "转化技能书"+PetSkillPanel.SkillBooks[panel.SelectedBook].getName()+"，获得经验池经验"+PetSkillPanel.SkillBooks[panel.SelectedBook].getExpValue(), null);
                    PetSkillPanel.SkillBooks=com.eldato.XianMo_OL.Item.removeItem(PetSkillPanel.SkillBooks, PetSkillPanel.SkillBooks[panel.SelectedBook]);
                    if (PetSkillPanel.SkillBooks!=null && panel.SelectedBook>PetSkillPanel.SkillBooks.length-1) panel.SelectedBook=PetSkillPanel.SkillBooks.length-1;
                } else if (reqId == 3014) { // 消息 ID 3014：开启技能书格子
                    // The opened count is computed before GridCapacity changes (RefreshGrid 12 and
                    // GridCapacity 8 shows 4; updating first would show 0), then AuxCount coin is
                    // charged.
                    MessageBox.showMessage("", "你成功开启了"+(panel.RefreshGrid-PetSkillPanel.GridCapacity)+"格子！", null);
                    PetSkillPanel.GridCapacity=panel.RefreshGrid; com.eldato.XianMo_OL.GameData.getInstance().addCoin(3014, 1, -panel.AuxCount);
                }
            }
            // Reached after every branch and after an error the scene did not handle; the early
            // returns above and exceptions skip it.
            panel.Busy = false; // 解除面板的等待状态，允许新的交互
        } catch (Exception e) { e.printStackTrace(); }
    }
}

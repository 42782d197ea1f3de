package com.eldato.XianMo_OL;

import com.eldato.engine.GameUtil;

/**
 * Static suit tables loaded from /data/equipsuit.txt; each file row adds one entry at the same
 * index to codes, names, ownerTypes, itemIds and the three tier tables. A suit is found only when
 * both owner type and item id match. Tiers add up: 6 pieces give the 2-, 4- and 6-piece rows, 4 or
 * 5 give 2 and 4, and 2 or 3 give 2. countEquippedSuitPieces returns the summed value for one
 * attribute id, e.g. 2-piece {3,50} and 4-piece {3,80} with 4 worn and id 3 give 130.
 */
public class SuitData {
	/**
	 * Each row is the comma-split ints of one tier; only the first two are read, as attribute id
	 * and bonus value.
	 */
	private static int[][]
	
			// 4件套属性
			tier4Bonuses,
			
			// 6件套属性
			tier6Bonuses;

	/**
	 * names is indexed like itemIds; attributeNames is fixed and release() leaves it untouched.
	 */
	private static String[] 
			
			// 名称
			names,
			
			// 属性名称（生命、普通攻击等）
			attributeNames = {
				"生命",
				"普通攻击",
				"普通防御",
				"绝技攻击",
				"绝技防御",
				"法术攻击",
				"法术防御",
				"暴击",
				"韧性",
				"命中",
				"闪避",
				"破击",
				"格挡",
				"必杀",
				"速度",
				"武力",
				"绝技",
				"法术",
				"怒气"
			};
	
	// 编码
	private static byte[] codes;
	
	// 装备类型
	private static byte[] ownerTypes;

	// 装备Id
	private static byte[] itemIds;

	// 日志标记
	private static final String TAG = SuitData.class.getSimpleName() + " ";

	/**
	 * Same layout as the 4- and 6-piece rows, applied from 2 pieces worn.
	 */
	private static int[][] 
	
			// 2件套属性
			tier2Bonuses;

	/**
	 * 计算已穿装备套装为指定属性提供的加成总值
	 * 
	 * @param d 角色数据
	 * @param id 属性编号
	 * @return  套装加成总值
	 */
	public static int countEquippedSuitPieces(AttributeNames d, int id) {
		// 加成总值
		int count;
		
		// 如果角色数据为空
		if (d == null)
			
			// 设置加成总值为0
			count = 0;
			
		// 否则
		else
		{
			// 统计各套装的已穿件数
			int[][] bonuses = collectSuitBonuses(d.equips);
			
			// 设置加成总值为0
			count = 0;
			
			// 遍历所有已穿套装
			for (int i = 0; bonuses != null && i < bonuses.length; i++)
			{
				// 获取指定装备套装属性
				int[][] b = getSuitBonuses(d.getProfession(), bonuses[i][1], bonuses[i][0]);
				
				// 遍历所有指定装备套装属性
				for (int j = 0; b != null && j < b.length; j++)

					// 如果当前指定装备套装属性存在
					if (b[j] != null)
						
						// 如果当前指定装备套装属性Id等于属性编号
						if (b[j][0] == id)

							// 累加加成值
							count += b[j][1];
			}
		}
		
		// 返回加成总值
		return count;
	}

	/**
	 * 获取装备套装名
	 * 
	 * @param type 装备类型
	 * @param id 装备Id
	 * @return  装备套装名
	 */
	public static String getSuitName(int type, int id) {
		// 获取装备套装索引
		int index = indexOfSuit(type, id);
	
		// 返回指定编号的名称
		return index != -1 ? names[index] : null;
	}

	/**
	 * 返回属性名称
	 * 
	 * @return 属性名称
	 */
	public static String[] getAttributeNames() {
		// Hands out the shared array itself, so writing into it changes the names for every
		// caller.
		return attributeNames;
	}

	/**
	 * 获取指定装备套装属性
	 * 
	 * @param ownerType 装备类型
	 * @param num 已穿件数
	 * @param id 装备Id
	 * @return  装备套装属性
	 */
	public static int[][] getSuitBonuses(int ownerType, int num, int id) {
		// 定义返回值
		int result[][] = null;
		
		// 获取指定装备套装索引
		int index = indexOfSuit(ownerType, id);
		
		// 如果装备套装索引存在
		if (index != -1)
			
			// 如果件数大于等于6
			if (num >= 6)
			{
				// 如果2件套
				if (tier2Bonuses != null && index < tier2Bonuses.length)

					// 合并属性
					result = GameUtil.appendRow(result, tier2Bonuses[index]);
					
				// 如果4件套
				if (tier4Bonuses != null && index < tier4Bonuses.length)

					// 合并属性
					result = GameUtil.appendRow(result, tier4Bonuses[index]);
					
				// 如果6件套
				if (tier6Bonuses != null && index < tier6Bonuses.length)

					// 合并属性
					result = GameUtil.appendRow(result, tier6Bonuses[index]);
			}
			
			// 否则，如果大于等于4
			else if(num >= 4)
			{
				// 如果2件套
				if (tier2Bonuses != null && index < tier2Bonuses.length)

					// 合并属性
					result = GameUtil.appendRow(result, tier2Bonuses[index]);
					
				// 如果4件套
				if (tier4Bonuses != null && index < tier4Bonuses.length)

					// 合并属性
					result = GameUtil.appendRow(result, tier4Bonuses[index]);
			}
			
			// 否则，如果件数大于等于2
			else if(num >= 2)
			{
				// 如果2件套
				if (tier2Bonuses != null && index < tier2Bonuses.length)

					// 合并属性
					result = GameUtil.appendRow(result, tier2Bonuses[index]);
			}
			
		// 返回合并后的指定装备套装属性
		return result;
	}

	/**
	 * 统计各套装的已穿件数
	 * 
	 * @param equip 装备栏
	 * @return 每项为 {套装Id, 件数}
	 */
	private static int[][] collectSuitBonuses(Equipment[] equip)
	{
		// 套装件数
		int result[][] = null;
		
		// 遍历所有装备
		for (int i = 0; equip != null && i < equip.length; i++)
		{
			// 当前装备
			Equipment e = equip[i];
			
			// 如果当前装备不为空
			if(e != null)
			
				// 如果当前装备属于套装
				if (e.hasSuit())
				
					// 累加套装件数
					result = addBonusCount(result,e.getSuitId());
		}
		
		// 返回各套装件数
		return result;
	}
	
	/**
	 * 累加套装件数
	 * 
	 * @param    bonusCount。套装件数数组
	 * @param    bonusId。套装Id
	 * @return                新套装件数数组
	 */
	private static int[][] addBonusCount(int bonusCount[][], int bonusId)
	{
		// 设置是否找到指定Id套装的标记为false
		boolean found = false;
	
		// 遍历所有套装
		for (int i = 0; bonusCount != null && i < bonusCount.length; i++)
		{
			// 当前套装
			int s[] = bonusCount[i];
			
			// 如果找到指定Id套装
			if (s != null && s[0] == bonusId)
			{
				// 设置找到指定Id套装的标记为true
				found = true;
	
				// 增加指定Id套装的件数
				s[1]++;
	
				// 跳出
				break;
			}
		}
	
		// 如果未找到指定Id套装
		if (!found)
		
			// 追加新套装，件数为1
			bonusCount = GameUtil.appendRow(bonusCount, new int[] {
				bonusId, 1
			});
			
		// 返回新套装件数数组
		return bonusCount;
	}


	/**
	 * 获取装备套装索引
	 * 
	 * @param ownerType 装备类型
	 * @param itemId 装备Id
	 * @return   装备套装索引，未找到则返回-1
	 */
	private static int indexOfSuit(int ownerType, int itemId) {
		// 遍历所有装备套装Id
		for (int i = 0; itemIds != null && i < itemIds.length; i++)

			// 比较装备套装Id
			if (itemIds[i] == itemId)

				// 如果装备类型存在
				if (ownerTypes != null && i < ownerTypes.length)

					// 比较装备类型
					if (ownerTypes[i] == ownerType)

						// 返回指定套装序号
						return i;

		// 返回-1
		return -1;
	}

	// 加载装备套装数据
	public static void loadSuitData() {
		// 加载装备套装数据文件到字符串二维数组
		String suitData[][] = GameUtil.parseTable(GameUtil.readFile("/data/equipsuit.txt"),"suitinfor:", "end",null, "\t");
		
		// 遍历全部装备套装数据
		for (int i = 0; suitData != null && i < suitData.length; i++)
		{
			// 装备套装编码
			codes = GameUtil.appendByte(codes, GameUtil.toByte(suitData[i][0]));
			
			// 装备套装名称
			names = GameUtil.appendString(names, suitData[i][1]);
			
			// 装备套装类型
			ownerTypes = GameUtil.appendByte(ownerTypes, GameUtil.toByte(suitData[i][2]));
			
			// 装备套装Id
			itemIds = GameUtil.appendByte(itemIds, GameUtil.toByte(suitData[i][3]));
			
			// 2件套属性
			tier2Bonuses = GameUtil.appendRow(tier2Bonuses, GameUtil.splitInts(suitData[i][4], ","));
			
			// 4件套属性
			tier4Bonuses = GameUtil.appendRow(tier4Bonuses, GameUtil.splitInts(suitData[i][5], ","));
			
			// 6件套属性
			tier6Bonuses = GameUtil.appendRow(tier6Bonuses, GameUtil.splitInts(suitData[i][6], ","));
		}
	}

	/**
	 * 释放装备套装数据
	 */
	public static void release()
	{
		// After this, lookups give -1, null names, null bonuses and 0 totals until loadSuitData
		// runs again.
		clearData();
	}

	/**
	 * 清空装备套装数据
	 */
	private static void clearData()
	{
		// 清空装备套装数据
		codes = null;
		// All parallel tables are cleared together so no index can point into a stale array.
		names = null;
		ownerTypes = null;
		itemIds = null;
		tier2Bonuses = null;
		tier4Bonuses = null;
		tier6Bonuses = null;
	}
}

/*
 * Routes each network reply to the FlowerPhotoScreen that created this listener, branching on the
 * action code when the result is 0 and showing an error box otherwise. Success branches edit the
 * screen's album list, friend list, flower ranking list or photo viewer, and keep GameData's
 * parallel photoNames, photoThumbs and photoDescs arrays in step with the album. Album item lists
 * are changed only inside myPhotoLock and the friend refresh runs inside friendLock. Most branches
 * end by clearing screen.busy, which lets the screen send its next request, and any exception
 * thrown while handling a reply also clears it.
 */
package com.eldato.UI;

import android.graphics.Bitmap;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FunctionOpener;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;

import org.json.JSONArray;
import org.json.JSONObject;

class NetResponseHandler3 implements TextListener
{
	/**
	 * Every value read or written by the handler is reached through this screen.
	 */
	final FlowerPhotoScreen screen;

	NetResponseHandler3(FlowerPhotoScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void onText(int act, int result, String data)
	{
		try
		{
			// Looks up act in NetRequest.lastMessages to log the name of the request this reply
			// answers.
			DebugLog.verbose("联网", FlowerPhotoScreen.TAG + "联网监听act=" + (String)NetRequest.lastMessages.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + data);
			StringBuilder builder;
			// A result of 0 means success, and only then is the action code examined; every other
			// result falls through to the error box below.
			if (result == 0)
			{
				if (act == 2204)
				{
					// Passes the screen's current targetPlayerId together with the same action
					// code 2204.
					FlowerPhotoScreen.onBlessed(this.screen.targetPlayerId, false, 1, 2204);
					FunctionOpener.trigger(22, 1, 1, true);
					this.screen.busy = false;
				}
				else if (act == 2205)
				{
					// Only the first parsed player is shown, and the list is switched to search
					// mode after the info is shown.
					AttributeNames[] attributes = this.screen.parsePlayers(data);
					this.screen.showSearchResult(attributes[0]);
					this.screen.showPlayerInfo(attributes[0].getId());
					this.screen.listMode = this.screen.MODE_SEARCH;
					this.screen.busy = false;
				}
				else if (act == 2203)
				{
					// The refresh runs under friendLock so it cannot interleave with other code
					// that uses the friend list under the same lock.
					synchronized (this.screen.friendLock)
					{
						this.screen.refreshFriendList();
					}

					this.screen.busy = false;
				}
				else if (act == 2202)
				{
					this.screen.addFriendFromJson(data);
					this.screen.busy = false;
				}
				else if (act == 340)
				{
					// The flower photo list is parsed only while the screen is in the flower
					// state, and this branch leaves busy unchanged.
					if (this.screen.statePart == this.screen.STATE_FLOWER)
					{
						this.screen.parseFlowerPhotoList(data);
					}
				}
				else if (act == 341)
				{
					this.screen.selectedPhotoItem.minTextureDirty = true;
					this.screen.selectedPhotoItem.clearTexture();
					// The reply body is the new photo id, so data "123" gives the file "123.jpg"
					// and the thumbnail "123s.jpg".
					long photoId = GameUtil.parseLong(data);
					this.screen.selectedPhotoItem.setFileName(photoId + ".jpg");
					this.screen.selectedPhotoItem.setMinFileName(photoId + "s.jpg");
					// Appending to all three GameData arrays keeps them parallel, so one index
					// points to a photo's name, thumbnail and description.
					GameData.getInstance().photoNames = GameUtil.append(GameData.getInstance().photoNames, photoId + ".jpg");
					GameData.getInstance().photoThumbs = GameUtil.append(GameData.getInstance().photoThumbs, photoId + "s.jpg");
					GameData.getInstance().photoDescs = GameUtil.append(GameData.getInstance().photoDescs, this.screen.selectedPhotoItem.photoInfo);
					int index = this.screen.myPhotoList.pageIndex;
					// The item at the current page index is removed and selectedPhotoItem is put
					// back at the same index, so the list keeps its length while the uploading
					// flag is cleared.
					synchronized (this.screen.myPhotoLock)
					{
						this.screen.myPhotoList.photoList.getItems().remove(index);
						this.screen.selectedPhotoItem.uploading = false;
						this.screen.myPhotoList.photoList.getItems().add(index, this.screen.selectedPhotoItem);
						this.screen.myPhotoList.setFileNames(GameUtil.append(this.screen.myPhotoList.getFileNames(), photoId + ".jpg"));
						this.screen.myPhotoList.setThumbNames(GameUtil.append(this.screen.myPhotoList.getThumbNames(), photoId + "s.jpg"));
					}

					// The shown bitmap is cached under the id as an original and a thumbnail, both
					// passed through bitmapToBytes with 80.
					Bitmap bitmap = this.screen.getCurrentBitmap();
					if (bitmap != null)
					{
						byte[] bytes = GameUtil.bitmapToBytes(bitmap, 80);
						CommonUtil.writeCacheFile(this.screen.myPhotoDir + data + ".jpg", bytes);
						// The thumbnail is scaled from an RGB_565 copy, and that copy is recycled
						// once the scaled bitmap exists.
						Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, false);
						Bitmap thumb = this.screen.scaleBitmap(copy, FlowerPhotoScreen.width, FlowerPhotoScreen.height);
						copy.recycle();
						byte[] thumbBytes = GameUtil.bitmapToBytes(thumb, 80);
						CommonUtil.writeCacheFile(this.screen.thumbDir + data + "s.jpg", thumbBytes);
					}

					this.screen.selectedPhotoItem.buildMinBitmap();
					// Adds an empty placeholder slot while the album holds fewer items than
					// numPhotoMax.
					if (this.screen.myPhotoList.photoList != null && this.screen.myPhotoList.photoList.getCount() < FlowerPhotoScreen.numPhotoMax)
					{
						PhotoItem emptyItem = new PhotoItem(this.screen, this.screen.getContext(), null, "", "", true, false);
						this.screen.myPhotoList.photoList.addItem(emptyItem);
						this.screen.myPhotoList.refresh(false);
					}

					MessageBox.showMessage("提示", "添加成功！", null);
					// Setting editMode to -1 leaves edit mode after the upload.
					this.screen.editMode = -1;
					this.screen.busy = false;
				}
				else if (act == 345)
				{
					int index = this.screen.myPhotoList.pageIndex;
					// The item deleted is the one at the album's current page index, and it
					// becomes selectedPhotoItem.
					this.screen.selectedPhotoItem = (PhotoItem)this.screen.myPhotoList.photoList.getItems().get(index);
					String fileName = this.screen.selectedPhotoItem.getFileName();
					DebugLog.print(FlowerPhotoScreen.TAG + "删除本地原图" + fileName);
					CommonUtil.deleteCacheFile(this.screen.myPhotoDir + fileName);
					String minFileName = this.screen.selectedPhotoItem.getMinFileName();
					DebugLog.print(FlowerPhotoScreen.TAG + "删除本地缩略图" + minFileName);
					CommonUtil.deleteCacheFile(this.screen.thumbDir + minFileName);
					// indexOfSelectedPhoto returns -1 when the file name is not in GameData, and
					// then the three GameData arrays are left as they are.
					int dataIndex = this.screen.indexOfSelectedPhoto(fileName);
					if (dataIndex != -1)
					{
						DebugLog.print(FlowerPhotoScreen.TAG + "==00000000000num_index_temp:" + dataIndex + "==0000000000num_index:" + index);
						GameData.getInstance().photoNames = GameUtil.removeAt(GameData.getInstance().photoNames, dataIndex);
						GameData.getInstance().photoThumbs = GameUtil.removeAt(GameData.getInstance().photoThumbs, dataIndex);
						GameData.getInstance().photoDescs = GameUtil.removeAt(GameData.getInstance().photoDescs, dataIndex);
					}
					else
					{
						DebugLog.print(FlowerPhotoScreen.TAG + "删除回调没有从gamedata中找到文件名!");
					}

					// The item is released before its slot is taken out of the list.
					this.screen.selectedPhotoItem.release();
					builder = new StringBuilder();
					DebugLog.printStrings(this.screen.myPhotoList.getFileNames(), FlowerPhotoScreen.TAG + builder.append("删除前photoList_myPhoto.getArr_str_fileName()").toString());
					builder = new StringBuilder();
					DebugLog.printStrings(this.screen.myPhotoList.getThumbNames(), FlowerPhotoScreen.TAG + builder.append("删除前photoList_myPhoto.getArr_str_minfileName()").toString());
					builder = new StringBuilder();
					DebugLog.print(FlowerPhotoScreen.TAG + builder.append("num_index:").append(index).append("photoList_myPhoto.getArr_str_fileName():").append(this.screen.myPhotoList.getFileNames().length).append("photoList_myPhoto.getArr_str_minfileName().length:").append(this.screen.myPhotoList.getThumbNames().length).toString());
					synchronized (this.screen.myPhotoLock)
					{
						// keep at least one slot in the album
						if (this.screen.myPhotoList.photoList.getCount() > 1)
						{
							this.screen.myPhotoList.photoList.getItems().remove(index);
							this.screen.myPhotoList.setFileNames(CommonUtil.removeAt(this.screen.myPhotoList.getFileNames(), index));
							this.screen.myPhotoList.setThumbNames(CommonUtil.removeAt(this.screen.myPhotoList.getThumbNames(), index));
						}
					}

					builder = new StringBuilder();
					DebugLog.printStrings(this.screen.myPhotoList.getFileNames(), FlowerPhotoScreen.TAG + builder.append("删除后photoList_myPhoto.getArr_str_fileName()").toString());
					// After removal, a placeholder is added if the last slot holds a real photo;
					// four photos with no placeholder become three photos plus one empty slot,
					// while three photos and a placeholder stay as they are.
					int lastIndex = this.screen.myPhotoList.photoList.getCount() - 1;
					PhotoItem lastItem = (PhotoItem)this.screen.myPhotoList.photoList.getItems().get(lastIndex);
					builder = new StringBuilder();
					DebugLog.print(FlowerPhotoScreen.TAG + builder.append("删除的时候 num_last_index：").append(lastIndex).append("文件名字 photoItem_temp.getStr_fileName()：").append(lastItem.getFileName()).toString());
					if (lastItem.getFileName() != null && !lastItem.getFileName().equals("")){
						PhotoItem emptyItem = new PhotoItem(this.screen, this.screen.getContext(), null, "", "", true, false);
						this.screen.myPhotoList.photoList.addItem(emptyItem);
						DebugLog.print(FlowerPhotoScreen.TAG + "如果没有满4个且最后一个不是空的位置则加个空位置如果没有满4个且最后一个不是空的位置则加个空位置");
					}
					// Unlike the add path, the list is refreshed with true after a delete.
					this.screen.myPhotoList.refresh(true);
					MessageBox.showMessage("提示", "删除成功", null);
					this.screen.busy = false;
				}
				else if (act == 343)
				{
					String oldFileName = this.screen.selectedPhotoItem.getFileName();
					String oldMinFileName = this.screen.selectedPhotoItem.getMinFileName();
					// The old original and thumbnail are deleted from the cache before the item's
					// names are replaced.
					CommonUtil.deleteCacheFile(this.screen.myPhotoDir + oldFileName);
					CommonUtil.deleteCacheFile(this.screen.thumbDir + oldMinFileName);
					this.screen.selectedPhotoItem.minTextureDirty = true;
					this.screen.selectedPhotoItem.clearTexture();
					// The reply gives the new photo id, so data "456" gives the file "456.jpg",
					// the thumbnail "456s.jpg" and the id 456 used for the cache file names.
					String[] parts = GameUtil.split(data, ".");
					String newFileName = data + ".jpg";
					long photoId = GameUtil.parseLong(parts[0]);
					this.screen.selectedPhotoItem.setFileName(newFileName);
					this.screen.selectedPhotoItem.setMinFileName(parts[0] + "s.jpg");
					// The lookup uses the old file name, because GameData still holds it at this
					// point.
					int dataIndex = this.screen.indexOfSelectedPhoto(oldFileName);
					if (dataIndex != -1)
					{
						GameData.getInstance().photoNames[dataIndex] = newFileName;
						GameData.getInstance().photoThumbs[dataIndex] = parts[0] + "s.jpg";
					}
					else
					{
						DebugLog.print(FlowerPhotoScreen.TAG + "更新回调没有从gamedata中找到文件名!");
					}
					DebugLog.verbose(FlowerPhotoScreen.TAG,"0000000000000000");
					int currentIndex = this.screen.myPhotoList.pageIndex;
					DebugLog.verbose(FlowerPhotoScreen.TAG,"我的相册的当前的索引：" + currentIndex);
					// The page index is written into the album's name arrays only when it lies
					// inside each array.
					if (this.screen.myPhotoList != null && this.screen.myPhotoList.getFileNames() != null)
					{
						if (currentIndex < this.screen.myPhotoList.getFileNames().length)
						{
							this.screen.myPhotoList.getFileNames()[currentIndex] = newFileName;
							DebugLog.verbose(FlowerPhotoScreen.TAG,"我的相册的当前的索引：" + currentIndex+"==大图的图片的名字："+this.screen.myPhotoList.getFileNames()[currentIndex]);
						}
					}
					if (this.screen.myPhotoList != null && this.screen.myPhotoList.getThumbNames() != null)
					{
						if (currentIndex < this.screen.myPhotoList.getThumbNames().length)
						{
							this.screen.myPhotoList.getThumbNames()[currentIndex] = parts[0] + "s.jpg";
							DebugLog.verbose(FlowerPhotoScreen.TAG,"我的相册的当前的索引：" + currentIndex+"==小图的图片的名字："+this.screen.myPhotoList.getThumbNames()[currentIndex]);
						}

					}
					DebugLog.verbose(FlowerPhotoScreen.TAG,"================");

					// The replacement image is written to the cache under the new id, in the same
					// two sizes as an upload.
					Bitmap bitmap = this.screen.getCurrentBitmap();
					byte[] bytes = GameUtil.bitmapToBytes(bitmap, 80);
					CommonUtil.writeCacheFile(this.screen.myPhotoDir + photoId + ".jpg", bytes);
					Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, false);
					Bitmap thumb = this.screen.scaleBitmap(copy, FlowerPhotoScreen.width, FlowerPhotoScreen.height);
					copy.recycle();
					byte[] thumbBytes = GameUtil.bitmapToBytes(thumb, 80);
					CommonUtil.writeCacheFile(this.screen.thumbDir + photoId + "s.jpg", thumbBytes);
					this.screen.selectedPhotoItem.buildMinBitmap();
					MessageBox.showMessage("提示", "更新成功！", null);
					this.screen.editMode = -1;
					this.screen.busy = false;
				}
				else if (act == 344)
				{
					// A null description becomes an empty string before it is stored.
					String description = this.screen.photoDescBox.getText();
					if (description == null)
					{
						description = "";
					}

					this.screen.selectedPhotoItem.photoInfo = description;
					// If the photo is already in GameData, its description is overwritten in
					// place; otherwise it is appended to photoDescs.
					int dataIndex = this.screen.indexOfSelectedPhoto(this.screen.selectedPhotoItem.fileName);
					if (dataIndex != -1)
					{
						DebugLog.print(FlowerPhotoScreen.TAG + "本来已有的相片该描述更新num_index：" + dataIndex);
						GameData.getInstance().photoDescs[dataIndex] = description;
					}
					else
					{
						DebugLog.print(FlowerPhotoScreen.TAG + "新的照片上传描述num_index：" + dataIndex);
						GameData.getInstance().photoDescs = GameUtil.append(GameData.getInstance().photoDescs, description);
					}

					this.screen.editMode = -1;
					this.screen.busy = false;
				}
				else if (act == 2207)
				{
					DebugLog.print(FlowerPhotoScreen.TAG + "获得鲜花记录获得鲜花记录 开始");
					// Each record is an array whose index 1 is the sender name and index 2 a
					// flower type; type 2 reads confTable[1][1] as the count, giving
					// "<sender>送鲜花<count>朵".
					JSONArray records = new JSONArray(data);
					if (records != null)
					{
						String[] lines = new String[records.length()];

						for (int i = 0; records != null && i < records.length(); ++i)
						{
							JSONArray record = records.getJSONArray(i);
							String sender = record.optString(1);
							String prefix = sender + "送鲜花";
							int flowerType = record.optInt(2);
							lines[i] = prefix + GameUtil.parseInt(FlowerPhotoScreen.confTable[flowerType - 1][1]) + "朵";
						}
						// The built lines are handed to the album list as its flower records.
						this.screen.myPhotoList.setFlowerRecords(lines);
						builder = new StringBuilder();
						DebugLog.printStrings(lines, FlowerPhotoScreen.TAG + builder.append("别人送的鲜花记录").toString());
					}

					DebugLog.print(FlowerPhotoScreen.TAG + "获得鲜花记录获得鲜花记录 结束");
					this.screen.busy = false;
				}
				else if (act == 2206)
				{
					// After the screen handles the sent flower, a success box is shown and
					// FunctionOpener is triggered with 21.
					this.screen.onFlowerSent();
					MessageBox.showMessage("提示", "送花成功！", null);
					FunctionOpener.trigger(21, 1, 1, true);
					this.screen.busy = false;
				}
				else if (act == 2208)
				{
					// Each row is [playerId, name, flowerCount, level], and its rank shown is its
					// index plus one.
					JSONArray ranks = new JSONArray(data);
					RankItem rankItem;
					// Every old RankItem is disposed before the list is dropped, and a new list is
					// then built at position (10, 110) with size 415 by 360.
					if (this.screen.flowerList != null)
					{
						for (int i = 0; i < this.screen.flowerList.getCount(); ++i)
						{
							rankItem = (RankItem)this.screen.flowerList.getItems().get(i);
							rankItem.dispose();
						}

						this.screen.flowerList = null;
					}

					if (this.screen.flowerList == null && ranks != null)
					{
						this.screen.flowerList = new ButtonListener(this.screen.getContext());
						this.screen.flowerList.setPosition(10, 110);
						this.screen.flowerList.setSpacing(3);
						this.screen.flowerList.setSize(415, 360);
						this.screen.flowerList.setOrientation(0);

						for (int i = 0; ranks != null && i < ranks.length(); ++i)
						{
							JSONArray rank = ranks.getJSONArray(i);
							int playerId = rank.optInt(0);
							String playerName = rank.optString(1);
							int flowerCount = rank.optInt(2);
							int playerLevel = rank.optInt(3);
							rankItem = new RankItem(this.screen, this.screen.getContext(), playerId, playerLevel, flowerCount, i + 1, playerName);
							// Only the first row becomes rankItem, and only its playerId is
							// passed to requestPhotoAlbum.
							if (i == 0)
							{
								this.screen.rankItem = rankItem;
								this.screen.requestPhotoAlbum(playerId);
							}

							this.screen.flowerList.addItem(rankItem);
						}
					}

					this.screen.busy = false;
				}
				else if (act == 325)
				{
					// An inner try makes sure busy is cleared even when this reply fails to parse.
					try
					{
						// An empty body clears busy and returns at once.
						if (data == null || data.equals(""))
						{
							this.screen.busy = false;
							return;
						}
						ButtonListener viewerList = new ButtonListener(this.screen.getContext());
						viewerList.setSpacing(20);
						viewerList.setSize(FlowerPhotoScreen.width, FlowerPhotoScreen.height);
						viewerList.setOrientation(1);
						viewerList.setSelection(-1);
						// The reply holds a "player" object and a "photo" array whose entries are
						// [photoId, description]; an entry with fewer than two values leaves null
						// in all three arrays at its index.
						JSONObject json = new JSONObject(data);
						JSONObject player = json.optJSONObject("player");
						JSONArray photos = json.optJSONArray("photo");
						String[] fileNames = null;
						String[] minFileNames = null;
						String[] descriptions = null;
						if (photos != null && photos.length() > 0)
						{
							fileNames = new String[photos.length()];
							minFileNames = new String[photos.length()];
							descriptions = new String[photos.length()];

							for (int i = 0; photos != null && i < photos.length(); ++i)
							{
								JSONArray photo = photos.optJSONArray(i);
								if (photo != null && photo.length() > 1)
								{
									fileNames[i] = photo.optLong(0) + ".jpg";
									minFileNames[i] = photo.optLong(0) + "s.jpg";
									descriptions[i] = photo.optString(1);
								}
							}
						}

						// With no photos, or with photoIndexTarget outside any array, for example
						// target 2 with two photos, the screen is closed and its static instance
						// cleared.
						if (fileNames == null || minFileNames == null || descriptions == null || fileNames != null && this.screen.photoIndexTarget >= fileNames.length || minFileNames != null && this.screen.photoIndexTarget >= minFileNames.length || descriptions != null && this.screen.photoIndexTarget >= descriptions.length)
						{
							MessageBox.showMessage("提示", "该照片不存在", null);
							this.screen.close();
							FlowerPhotoScreen.instance = null;
							return;
						}

						// Only the photo at photoIndexTarget is added to the viewer list, while
						// the viewer gets the full name arrays.
						int totalFlower = player.optInt("totalflower");
						String playerName = player.optString("name", "请稍等..");
						PhotoItem photoItem = new PhotoItem(this.screen, this.screen.getContext(), null, descriptions[this.screen.photoIndexTarget], fileNames[this.screen.photoIndexTarget], false, false);
						photoItem.setMinFileName(minFileNames[this.screen.photoIndexTarget]);
						viewerList.addItem(photoItem);
						PhotoViewer viewer = new PhotoViewer(this.screen, this.screen.getContext(), this.screen.playerIdTarget, this.screen.photoIndexTarget, viewerList, totalFlower, playerName, fileNames, 4);
						viewer.setThumbNames(minFileNames);
						viewer.setFileNames(fileNames);
						builder = new StringBuilder();
						DebugLog.printStrings(minFileNames, FlowerPhotoScreen.TAG + builder.append("==arr_str_min_fileName==").toString());
						this.screen.otherPhotoList = viewer;
						// The thumbnail for the target index is loaded from otherThumbDir into the
						// new viewer.
						this.screen.loadThumbnail(this.screen.otherPhotoList.getSourceId(), this.screen.otherThumbDir, this.screen.photoIndexTarget, this.screen.otherPhotoList);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					this.screen.busy = false;
				}
				else if (act == 346)
				{
					// A successful share takes showCost coins through addCoin, passing the action
					// code 346.
					GameData.getInstance().addCoin(346, 1, -FlowerPhotoScreen.showCost);
					MessageBox.showMessage("提示", "分享成功！", null);
					this.screen.busy = false;
				}
			}
			else
			{
				// On failure busy is cleared first, and the reply text is added to the error box
				// and passed to CityScene's handleNetworkError if a CityScene exists.
				this.screen.busy = false;
				MessageBox.showMessage("提示", "获取数据失败!，" + data, null);
				if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(data))
				{
					;
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, such as a malformed JSON reply, clears busy so the screen is not left
			// waiting.
			this.screen.busy = false;
			e.printStackTrace();
		}

	}
}

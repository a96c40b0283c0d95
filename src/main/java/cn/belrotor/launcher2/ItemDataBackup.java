/*
 * Saves and restores the launcher's desktop layout and home settings as an XML file in the backup
 * folder returned by getPath(1). exportBackup calls buildXml, which walks the non-system items of
 * ItemCache and writes one element per item, followed by one "desktop" element per setting read
 * from the "home_settings" preferences. importBackup parses that file with DOM and reads the
 * version element first, because the version decides how each item's intent is rebuilt. It then
 * recreates or clones items through ItemCache and writes the settings back into the same
 * preferences. The remaining methods copy, merge or inspect backup files and directories on
 * external storage.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Xml;

import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.util.BackupPaths;
import cn.belrotor.launcher2.util.BitmapEffects;
import cn.belrotor.launcher2.util.LogUtils;
import cn.belrotor.theme2.IconThemeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class ItemDataBackup {
    private static ArrayList items = new ArrayList();
    /**
     * Builds the whole backup document in memory and returns it as a string, in the order theme,
     * version, items, then settings. root and item name the root and per-item tags; exportBackup
     * passes "dataBackup" and "item", the names importBackup looks up. Any serializer or I/O
     * failure is rethrown as a RuntimeException, which exportBackup catches.
     */
    private static String buildXml(Context cxt,String root,String item) {
        ItemCache ic  = ItemCache.getInstance(null);
        // This version code is what importBackup compares against its thresholds (95, 98, 100,
        // 102, 103) when it reads the file back.
        int curVersion = PackageUtils.getCurrentVersionCode(cxt);
        XmlSerializer xs = Xml.newSerializer();
        String result = "";
        java.util.ArrayList<ItemInfo> all = ic.getNonSystemItems();
        StringWriter writer = new StringWriter();
        try{
        xs.setOutput(writer);
 
        //设置为换行
        try {
          //指定XmlSerializer输出流的格式（自动使用缩进）:
          xs.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true); 
        } catch (IllegalArgumentException e) {
          e.printStackTrace(); 
        } catch (java.lang.IllegalStateException e) {
         e.printStackTrace(); 
        }
		xs.startDocument("UTF-8",true);
		xs.startTag("",root);
        // DATE always holds the fixed text "reserve"; getBackupFileDate takes the backup's date
        // from the file's modification time instead.
        xs.attribute("","DATE", "reserve");
        
        // write theme value
        String curTheme = IconThemeManager.getInstance(cxt).getThemeName();
        xs.startTag("", "theme");	
        xs.attribute("","CurrentTheme", curTheme);
        xs.endTag("", "theme");	
        
        // write version value
        xs.startTag("", "version");	
        // importBackup only accepts a version element whose SettingItem is "version_value", so
        // both attributes are needed for the version to be recognized.
        xs.attribute("","SettingItem", "version_value");
        xs.attribute("", "Version", String.valueOf(curVersion));
        xs.endTag("", "version");	
        
        for (ItemInfo it : all) {

		    xs.startTag("",item);	
		    // application name
		    xs.attribute("","Title",it.getTitle());
		    // application intent uri
		    xs.attribute("","Intent",it.getIntent().toUri(0));
		// container
		    xs.attribute("","Container",String.valueOf(it.getContainer()));
		    
		    xs.attribute("","Screen",String.valueOf(it.getScreen()));
		// position in cell
		    xs.attribute("","CellX",String.valueOf(it.getCellX()));
		    xs.attribute("","CellY",String.valueOf(it.getCellY()));
		// install time
            xs.attribute("","InstallTime",String.valueOf(it.getInstallTime()));
            
            if (it instanceof AtomItemInfo) {
                // custom title for item (the serializer takes no null; restore reads a missing one as none)
                if (((AtomItemInfo)it).getCustomTitle() != null) {
                    xs.attribute("","customTitle",((AtomItemInfo)it).getCustomTitle());
                }
                
                // custom icon
                String customIconPathstr = ((AtomItemInfo)it).getCustomIconPath();
                // Empty paths are skipped as well, matching restore, which ignores an empty
                // CustomIconPath.
                if( (customIconPathstr != null)  && (customIconPathstr.length() >0) )
                {
                    xs.attribute("","CustomIconPath", String.valueOf(customIconPathstr));
                }
                // lock state
                xs.attribute("", "LockState", String.valueOf(it.getSlotIndex()));
                // backup alternate shortcut icon
                if (it instanceof ShortcutInfo){
                	ShortcutInfo info = (ShortcutInfo) it;
                	Intent.ShortcutIconResource ir = info.getIconResource();
                	if(ir !=null){
                		xs.attribute("","PackageName",String.valueOf(ir.packageName));
                		xs.attribute("","ClassName",String.valueOf(ir.resourceName));
                	}            	
                	Bitmap iconBmp =info.getCustomIcon();
                	if(iconBmp!=null){
                		// The icon bytes are stored as a comma-separated list of signed decimal
                		// values. For example, bytes {12, -3} become "12,-3,", and restore splits
                		// on commas and casts each int back to a byte. The trailing comma adds no
                		// element, because split drops trailing empty strings.
                		byte[] icoByteArray = ItemInfo.bitmapToBytes(iconBmp);
                		StringBuilder icons = new StringBuilder();
                		for(byte b:icoByteArray){
                			icons.append(b).append(",");
                		}
                		xs.attribute("","Icon",String.valueOf(icons));
                	}            	
                }
            }
            xs.endTag("", item);	
        }

        // Each setting below becomes its own "desktop" element. The default passed with each key
        // is what gets written when that preference has never been set.
        SharedPreferences sp = cxt.getSharedPreferences("home_settings",Context.MODE_PRIVATE);
         // set effect priority
        writeBooleanSetting(xs, "effect_priority", "Effect", true, sp);
		// set lock switch
        writeBooleanSetting(xs, "applock_switch", "LockSwitch", true, sp);
        //garden setting.
        writeBooleanSetting(xs, "garden_switch", "GardenSwitch", false, sp);

		// Anti effect switch
		writeBooleanSetting(xs, "effects_ani_switch", "AntiEffectsSwitch", true, sp);
		
		// Blur effect switch
		writeBooleanSetting(xs, "effects_blur_switch", "BlurEffectsSwitch", false, sp);
		//    set statusbar  display rules
		writeBooleanSetting(xs, "statusbar_switch", "Spring", false, sp);

		//		set searching page display rules
        writeBooleanSetting(xs, "searching_page_enable", "Spring", true, sp);
        //    set icon sort rules
        writeSetting(xs, "icon_sort", "IconSort", sp.getString("icon_sort", "0"));
		//status bar 24H switch
		writeBooleanSetting(xs, "statusbar_24h_switch", "status_bar24h", false, sp);
		// widget layer mode setting
        writeSetting(xs, "widget_layer_mode", "WidgetModeValue", String.valueOf(sp.getInt("widget_layer_mode", 3)));
        // icon rows
        writeSetting(xs, "icon_row", "Icon_Row", String.valueOf(sp.getInt("icon_row", GridConfig.iconRow)));
        // icon columns
        writeSetting(xs, "icon_column", "Icon_Column", String.valueOf(sp.getInt("icon_column", GridConfig.iconColumn)));
		xs.endTag("",root);
		xs.endDocument();
		result = writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
		return result;
    }

    /**
     * Writes one element of the form <desktop SettingItem="settingItem" itemKey="value"/>.
     * importBackup dispatches on SettingItem and then reads the attribute named by itemKey, so the
     * two names must stay paired on both sides.
     */
    private static void writeSetting(XmlSerializer xs,String settingItem,String itemKey, String value)
        throws IOException {

        xs.startTag("","desktop");
        xs.attribute("","SettingItem",settingItem);
        xs.attribute("",itemKey, value);
        xs.endTag("","desktop");	
        
    }
		
    /**
     * Uses the SettingItem name as the preference key, so the element's SettingItem always equals
     * the key the value came from; the value is written as "true" or "false".
     */
    private static void writeBooleanSetting(XmlSerializer xs,String settingItem,String itemKey,boolean defaultValue, SharedPreferences sp)
        throws IOException {

        writeSetting(xs,settingItem,itemKey,String.valueOf(sp.getBoolean(settingItem, defaultValue)) );
        
    }

    /**
     * Copies the backup file from its old location on external storage when no backup exists yet.
     */
    public static boolean restoreBackupFile() {
        // Returns true only when the old file existed and copyFile finished. If a backup already
        // exists in the current folder, nothing is copied and false is returned.
        boolean supply = false;
        if (Environment.getExternalStorageState()!=null) {
            if(!backupFileExists("ralvoto_launcher_backup")){
                String strOldPath = Environment.getExternalStorageDirectory().toString() +  "/.espierlauncher/backups/ralvoto_launcher_backup"; 
                File backup = new File(strOldPath);
                if(backup.exists()){
                    // getPath(1) is the folder used by exportBackup, importBackup and
                    // backupFileExists, so the copied file is found there afterwards.
                    String folderPath = LauncherApplication.getUtilHelper().getPath(1);
                    File folder = new File(folderPath);
                    if(!folder.exists()){
                        folder.mkdirs();
                    }
                    String newPath = folderPath+"/ralvoto_launcher_backup";
                    supply = copyFile(backup ,new File(newPath));
                }
            }
        }
        return supply;
    };

    /**
     * Empties the directory of type 6 and copies the files of the base directory into it.
     */
    public static boolean restoreBackupDirectory(Context cxt) {
        // Returns true once the copy loop has run, even if single files failed (their IOExceptions
        // are only printed), and also when listFiles returns null. Returns false when
        // ensurePath(6) fails or either folder is missing afterwards.
        boolean supply = false;
        if (Environment.getExternalStorageState()!=null) {
            String strFromPath = BackupPaths.getInstance(cxt).getBasePath();
            String strToPath = BackupPaths.getInstance(cxt).getPath(6);
            File toFolder = new File(strToPath);
            File fromFolder = new File(strFromPath);
        	if(toFolder.exists()){
        		//remove the old contents first
        		BitmapEffects.deleteRecursively(toFolder);
        	}
        	if(BackupPaths.getInstance(cxt).ensurePath(6)){
                if(new File(strToPath).exists()&& fromFolder.exists()){
                	File[] files = fromFolder.listFiles();
                	if(files==null){
                		//no files to copy
                		return true;
                	}
					for (File f : files) {
						File copy = new File(strToPath+"/"+f.getName());
						try {
							if(copy.createNewFile()){
								BitmapEffects.copyFile(f, copy);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}						
					}
					supply = true;
                }
        	}else{
        		supply=false;
        	}
        }
        return supply;
    }
    
	/**
	 * Writes the XML from buildXml to fileName in the getPath(1) folder, overwriting any existing
	 * file. Returns true only after the writer and stream have closed. I/O and runtime errors,
	 * including those rethrown by buildXml, are swallowed and give false.
	 */
	public static boolean exportBackup(Context cxt,String fileName) {
		boolean supply = false;
		try {
		    if (Environment.getExternalStorageState()!=null) {
    	    String folderPath = LauncherApplication.getUtilHelper().getPath(1);
    	    // If the folder still does not exist, createNewFile below throws an IOException and
    	    // the method returns false.
    	    BackupPaths.getInstance(cxt).ensurePath(1);
		    File backup = new File(folderPath + "/" + fileName);
		    if  (backup.exists()||backup.createNewFile())  {  

		        // The XML is built before the file is opened for writing, so a failure in buildXml
		        // leaves an existing backup file untouched.
		        String anchor = buildXml(cxt,"dataBackup","item");
		        FileOutputStream fos  =  new  FileOutputStream (backup);
	
		        OutputStreamWriter ow  =  new  OutputStreamWriter(fos);
		        try {
		            ow.write(anchor);
		        } finally {
		            // Closing the writer flushes its buffered text; the nested finally still
		            // closes the stream if that close throws.
		            try {
		                ow.close();
		            } finally {
		                fos.close();
		            }
		        }
		        supply = true;
		    }	
		    }	
		}  catch  (FileNotFoundException e) {  
		    //
		} catch  (java.io.IOException  ex) {
		    //
		} catch  (RuntimeException  ex) {
		    //
		}
		
		return supply;
    }

    /**
     * Returns false if src cannot be opened or closed; a failed write is reported through
     * writeStreamToFile's own false result.
     */
    private static boolean copyFile(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            try {
                return writeStreamToFile(in, dst);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return false;
        }
    }


  /**
   * Copies the stream in 4 KB chunks into file, replacing any existing file. Returns true only
   * when the loop reached end of stream (read returns -1) and the output closed without an
   * exception.
   */
  private static boolean writeStreamToFile(InputStream in, File file) {
      boolean result = false;
      try {
          if(file.exists()){
              file.delete();
          }
          OutputStream out = new FileOutputStream(file);
          try {
              byte[] buffer = new byte[4*1024];
              int numread = 0;
              while ((numread = in.read(buffer)) >= 0) {
                  out.write(buffer, 0, numread);
              }
          } finally {
              out.close();
          }
          result = true;
      } catch (java.io.IOException e) {
      }
      return result;
  }
	
	/**
	 * Returns false when the storage state is null or when resolving the path throws; the
	 * exception is only logged.
	 */
	public static boolean backupFileExists(String fileName){
		boolean supply = false;
		try {
		    if(Environment.getExternalStorageState()!=null){
			String folderPath = LauncherApplication.getUtilHelper().getPath(1);
        	    File backup = new File(folderPath + "/" + fileName);
        	    supply = backup.exists();
		    }
        	} catch (Exception e){
        	    LogUtils.logDebug("ItemDataBackup", "================checkBackupFileExist====="+e);
        	}
		return supply;
	}
	
	/**
	 * Formats the file's last-modified time in the default time zone as year-month-day and 24-hour
	 * time with seconds. Returns null when the storage state is null or the file is missing.
	 */
	public static String getBackupFileDate(String fileName){
	    String supply = null;
	    if(Environment.getExternalStorageState()!=null){
	    String folderPath = LauncherApplication.getUtilHelper().getPath(1);
	    File backup = new File(folderPath + "/" + fileName);   
	    if(backup.exists()){
	        Date date = new Date(backup.lastModified());
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
	        supply = sdf.format(date);
	    }
	    }
	    return supply;
	}
	/**
	 * Copies the files of the directory of type 6 that are missing in the base directory into it.
	 */
	public static boolean mergeBackupDirectory(Context cxt){
        // Unlike restoreBackupDirectory, this never overwrites: a file is copied only when no file
        // of that name exists in the base directory. Returns false if the base directory can't be
        // ensured or either folder is missing; otherwise true, even if single copies fail.
        boolean supply = false;
        if (Environment.getExternalStorageState()!=null) {
            File folder;
            String inner = BackupPaths.getInstance(cxt).getBasePath();
            String outer = BackupPaths.getInstance(cxt).getPath(6);
            if(BitmapEffects.ensureDirectory(inner)){
            	File  fromFolder = new File(outer);
         	    folder  = new File(inner);
        		if(!folder.exists()||!fromFolder.exists()){
        			return supply;
        		}else{
        			File[] files = fromFolder.listFiles();
        			if(files==null){
        				return true;
        			}
        			supply = true;
					for (File f : files) {
						File copy = new File(inner+"/"+f.getName());
						try {
							// Checking exists() first keeps any file already in the base
							// directory; createNewFile would also return false for an existing
							// name.
							if(!copy.exists()&&copy.createNewFile()){
								BitmapEffects.copyFile(f, copy);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}						
					}
        		}
            }
        }
        return supply;
	}

    /**
     * Reads fileName from the getPath(1) folder and restores items and settings from it. Returns
     * true only if the whole document was processed and the settings committed. Any exception,
     * such as a missing file, a parse error or a missing required attribute, is printed and gives
     * false; items handled before the failure have already had restoreLayout called.
     */
    public static boolean importBackup(Context cxt,String fileName) {
        boolean supply  = false;
        ItemCache ic = ItemCache.getInstance(null);
        // Without an ItemCache instance, the file is not read at all and false is returned.
        if(ic==null){
            return supply;
        }
        try {
            if((Environment.getExternalStorageState()!=null)){
            	String folderPath = LauncherApplication.getUtilHelper().getPath(1);
            	File backup = new File(folderPath+ "/" + fileName);
            	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            	DocumentBuilder builder;
            	builder = factory.newDocumentBuilder();
            	FileInputStream ip = new FileInputStream(backup);
            	Document document;
            	try {
            	    document = builder.parse(ip);
            	} finally {
            	    ip.close();
            	}
            	Element dbData = document.getDocumentElement();
            	boolean newVersion = false;
            	boolean newestVersion = false;
            	int iv = 0;
            	//check version value
            	NodeList vp = dbData.getElementsByTagName("version");
            	if(vp.getLength() >0){
                    for(int j=0;j<vp.getLength();j++){
                        Node v = vp.item(j);
                        // Only the first element whose SettingItem is "version_value" is used; the
                        // break ends the search there.
                        if((v.getAttributes().getNamedItem("SettingItem").getNodeValue()).equals("version_value")){
                            String version = v.getAttributes().getNamedItem("Version").getNodeValue();
                            if(version!=null && !version.equals("")){
                                iv = Integer.parseInt(version);
                                if(iv>=95){
                                    newVersion = true;
                                    if(iv>=98){
                                        newestVersion = true;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            	//get for item from the file
            	NodeList is = dbData.getElementsByTagName("item");
            	// An item that can't be rebuilt is skipped with continue rather than aborting the
            	// import, for example when its intent is invalid, its title is empty or no item
            	// can be created for it.
            	for(int i=0;i<is.getLength();i++){
                    Node it = is.item(i);
                    Intent it_int = null;
                    Node ti_int = it.getAttributes().getNamedItem("Intent");
                    long container = Long.parseLong(it.getAttributes().getNamedItem("Container").getNodeValue());
                   
                    // For version 95 and above, the Intent attribute is parsed directly. An item
                    // without one is dropped at 98 and above. Between 95 and 97 it becomes a
                    // folder intent, but only when Container is 0 or more.
                    if(newVersion){
                        if(ti_int!=null){
                            try {
                                it_int = Intent.parseUri(ti_int.getNodeValue(), 0);
                            } catch (URISyntaxException e) {
                                continue;
                            }
                        }else{
                            if (newestVersion) {
                                continue;
                            } else {
                                // legacy version, will be folder
                                if (container >= 0) {
                                    it_int = ic.createFolderIntent(false);
                                } else {
                                    continue;
                                }
                            }
                        }
                    }else{
                        // Older files carry an ItemType attribute, and an item without an Intent
                        // is kept only when its type is 2. tagIntent then receives the parsed
                        // intent, or null in that case, together with the type.
                        int type = Integer.parseInt(it.getAttributes().getNamedItem("ItemType").getNodeValue());
                        if(ti_int != null){
                            try {
                                it_int = Intent.parseUri(ti_int.getNodeValue(), 0);
                            } catch (URISyntaxException e) {
                                continue;
                            }
                        }else if(type != 2){
                            continue;
                        }
                        it_int = ItemCache.tagIntent(cxt, it_int, type,17);
                    }
                    // Catches both an unparsed intent and a null result from tagIntent.
                    if(it_int == null){
                        continue;
                    }

                   // Items whose intent ItemCache reports as a custom action are not restored.
                   if(ItemCache.isCustomAction(null ,it_int)){
                       continue;
                   }

                    // Intents from files below version 103 are passed through tagShortcutIntent,
                    // with the flag true below 102; a null result keeps the original intent.
                    if(iv<103){
                        Intent taggedIntent = null;
                        taggedIntent = ItemCache.tagShortcutIntent(cxt,it_int,(iv<102));
                        if(taggedIntent!=null){
                            it_int=taggedIntent;
                        }
                     }

            		// The title is required; an item with a missing or empty Title is skipped.
            		Node ti_title = it.getAttributes().getNamedItem("Title");
            		String tis_title = null;
            		if(ti_title!=null){
            			tis_title = ti_title.getNodeValue();
            		}
                    if((tis_title == null) || (tis_title.equals("")) ){
                        continue;
                    }
                    ItemInfo item = null;
                    //we create a new point for a copied item, such as multiple picking the same one when restoring backup
                    item = ic.findItemByFilter(it_int);
                    // A null clone falls through to the skip below rather than to
                    // createItemFromIntent.
                    if(item!=null){
                        item = ic.cloneItem(item);
                        if(item!=null){
                            item.setIntent(it_int);
                        }
                    }else{
                        item = ic.createItemFromIntent(it_int);
                    }
                    if(item == null){
                        continue;
                    }
            		item.setTitle(tis_title);
            		// lockIndex stays 0 for items that are not AtomItemInfo or that have no
            		// LockState attribute.
            		int lockIndex = 0;
            		if(item instanceof AtomItemInfo){
            		    
                        Node custom = it.getAttributes().getNamedItem("customTitle");
            		    if(custom!=null){
                            String cTitle = custom.getNodeValue();
                            if((cTitle != null) &&!(cTitle.equals("")) ){
                                ((AtomItemInfo)item).setCustomTitle(cTitle, false);
                            }
                        }
            		    Node lockNode  =  it.getAttributes().getNamedItem("LockState");
            		    if(lockNode!=null){
                            lockIndex = Integer.parseInt(lockNode.getNodeValue());
            		    }

                        //if  custom icon path is not null,we set it.
                        Node customIcon = it.getAttributes().getNamedItem("CustomIconPath");
                        if( customIcon != null){
                            String customIconPath = customIcon.getNodeValue();
                            if((customIconPath != null) && !(customIconPath.equals(""))) {
                                ((AtomItemInfo)item).setCustomIconPath(customIconPath);
                            }
                            
                        }
						//import alternate icon
						if(item instanceof ShortcutInfo){
							Bitmap bmp = null;
							Node nIco = it.getAttributes().getNamedItem("Icon");
							if(nIco !=null && nIco.getNodeValue()!=null){
								// Reverses the byte list written by buildXml: "12,-3," splits into
								// ["12", "-3"] and becomes bytes 12 and -3. If the bytes don't
								// decode to an image, decodeByteArray returns null and no custom
								// icon is set.
								String[] iconParts = nIco.getNodeValue().split(",");
								byte[] iconBytes = new byte[iconParts.length];
								for(int ii=0;ii<iconParts.length;ii++){
									iconBytes[ii] =  (byte) Integer.parseInt(iconParts[ii]);
								}
								bmp = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
							}
							if(bmp!=null){
								((ShortcutInfo)item).setCustomIcon(bmp);
							}
							// The icon resource is applied only when both the package and the
							// resource name are present and non-empty.
							String cn = "";
							String pn = "";
							if(it.getAttributes().getNamedItem("ClassName")!=null){
								cn = it.getAttributes().getNamedItem("ClassName").getNodeValue();
							}
							if(it.getAttributes().getNamedItem("PackageName")!=null){
								pn = it.getAttributes().getNamedItem("PackageName").getNodeValue();
							}
	                       if( (pn !=null) && (pn.length() >0) && (cn!=null) && (cn.length()>0) ){
	                                ((ShortcutInfo)item).setIconPackageAndResource(pn, cn);
	                        }				
						}
            		}
            		// Screen, CellX and CellY must be present; InstallTime is optional and
            		// defaults to 0.
            		Node ti_screen = it.getAttributes().getNamedItem("Screen");
            		int screen = Integer.parseInt(ti_screen.getNodeValue());
            		Node ti_cellX  =  it.getAttributes().getNamedItem("CellX");
            		int cellX = Integer.parseInt(ti_cellX.getNodeValue());
            		Node ti_cellY  =  it.getAttributes().getNamedItem("CellY");
            		int cellY = Integer.parseInt(ti_cellY.getNodeValue());
                    Node installTimeNode  =  it.getAttributes().getNamedItem("InstallTime");
                    long installTime = 0;
                    if(installTimeNode !=null){
                        installTime = Long.parseLong(installTimeNode.getNodeValue());
                    }

            		// For files below version 100, items in container -200 with a screen of 0 or
            		// more are moved to screen -10. For example, container -200 with screen 2 in a
            		// version 99 file gives screen -10, while a version 100 file keeps screen 2.
            		if ((container == -200L)
            		        && (screen >= 0) && (iv < 100)) {
            		    screen = -10;
            		}
            		item.restoreLayout(container, screen, cellX, cellY,lockIndex,installTime);

            	}
            	// settings
            	NodeList set = dbData.getElementsByTagName("desktop");
            	SharedPreferences.Editor editor = cxt.getSharedPreferences("home_settings",Context.MODE_PRIVATE).edit();

            	for(int i=0;i<set.getLength();i++){
            		Node it = set.item(i);
            		String settingType =(String) it.getAttributes().getNamedItem("SettingItem").getNodeValue();
            		if(settingType.equals("applock_switch")){
            		    editor.putBoolean("applock_switch", (it.getAttributes().getNamedItem("LockSwitch").getNodeValue().equals("true")? true:false));
            		}else if( settingType.equals("garden_switch") ){
                         editor.putBoolean("garden_switch",(it.getAttributes().getNamedItem("GardenSwitch").getNodeValue().equals("true")? true:false) );
            		}else if( settingType.equals("effect_priority") ){
	            		editor.putBoolean("effect_priority",(it.getAttributes().getNamedItem("Effect").getNodeValue().equals("true")? true:false));
	            	}else if(settingType.equals("statusbar_switch")){
	            	    editor.putBoolean("statusbar_switch",(it.getAttributes().getNamedItem("Spring").getNodeValue().equals("true")? true:false));
	            	}else if(settingType.equals("searching_page_enable")){
	            	    editor.putBoolean("searching_page_enable",(it.getAttributes().getNamedItem("Spring").getNodeValue().equals("true")? true:false));
	            	}else if(settingType.equals("widget_page_enable")){//for old widget setting

	            	    // The old flag is mapped onto widget_layer_mode: "true" becomes 1 and
	            	    // anything else becomes 3.
	            	    editor.putInt("widget_layer_mode",(it.getAttributes().getNamedItem("Spring").getNodeValue().equals("true")?
                                1:3));
	            	}else if(settingType.equals("statusbar_24h_switch")){
                        editor.putBoolean("statusbar_24h_switch",(it.getAttributes().getNamedItem("status_bar24h").getNodeValue().equals("true")));
	            	}else if(settingType.equals("widget_layer_mode")){
	            	    try{
                            // A non-numeric value leaves the stored widget_layer_mode unchanged.
                            editor.putInt("widget_layer_mode",Integer.parseInt( it.getAttributes().getNamedItem("WidgetModeValue").getNodeValue()));
	            	    }catch (NumberFormatException n){
	            	        //
	            	    }
	            	}else if(settingType.equals("icon_row")){
	                    try{
	                        // This commit writes every change queued so far, not only the row; the
	                        // final commit below writes whatever is queued after it.
	                        editor.putInt("icon_row", Integer.parseInt(it.getAttributes().getNamedItem("Icon_Row").getNodeValue())).commit();
	                    }catch (NumberFormatException n){
	                        //
	                    }
                    }else if(settingType.equals("icon_column")){
                        try{
                            editor.putInt("icon_column", Integer.parseInt(it.getAttributes().getNamedItem("Icon_Column").getNodeValue())).commit();
                        }catch (NumberFormatException n){
                            //
                        }
                    }else if(settingType.equals("effects_ani_switch")){
                        editor.putBoolean("effects_ani_switch", (it.getAttributes().getNamedItem("AntiEffectsSwitch").getNodeValue().equals("true")? true:false));
                    }else if(settingType.equals("effects_blur_switch")){
                        editor.putBoolean("effects_blur_switch", (it.getAttributes().getNamedItem("BlurEffectsSwitch").getNodeValue().equals("true")? true:false));
                    }else if(settingType.equals("icon_sort")){
                        editor.putString("icon_sort", it.getAttributes().getNamedItem("IconSort").getNodeValue());
                    }else if(settingType.equals("sensor_switch")) {
                        editor.putBoolean("sensor_switch", (it.getAttributes().getNamedItem("Sensor").getNodeValue().equals("true")? true:false));
                    }
            	}

            	// All remaining queued preference changes are written in one commit before the
            	// method reports success.
            	editor.commit();
            	supply = true;
            }	
        }  catch  (Exception e){
            e.printStackTrace();
        }
        return supply;
    }	

}

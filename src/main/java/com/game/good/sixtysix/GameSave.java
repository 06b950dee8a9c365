/*
 * Saves two kinds of data as serialized Java objects in the app's private files directory: account
 * settings go in FILENAME_SYSTEM, and a game in progress goes in FILENAME. Each save deletes any
 * old file, fills a new holder object from the live objects reached through main, and writes it
 * with ObjectOutputStream. Each load reads the holder back and copies its fields into those same
 * live objects. Every caught I/O or class error becomes false, and the stream is closed in
 * finally.
 */
package com.game.good.sixtysix;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

// セーブ処理をここに集約
public class GameSave {

    /**
     * Both are bare file names. openFileOutput, openFileInput and deleteFile resolve them against
     * the files directory, and existFile joins them to that directory itself.
     */
    final static String FILENAME_SYSTEM = "save_system";
    final static String FILENAME       = "save";
    
    Main main;
    
    public GameSave(Main main) {
        this.main = main;
    }

    //=====================================================================
    // システムデータセーブ
    // 
    public boolean saveSystemData() {
        // Declared outside the try so finally can close it; it stays null if deleting or opening
        // fails, and then nothing is closed.
        ObjectOutputStream os = null;

        try {
            // データファイルの削除
            if (existSystemData()) {
                // Because the old file is deleted first, a failure later in this try returns false
                // with the previous account file already gone.
                deleteSystemData();
            }
            GameSaveSystemData dat = new GameSaveSystemData();
            
            // データの保存
            dat.saveData(main.onlinePrivate);
            
            // セーブファイルの新規作成
            os = new ObjectOutputStream(main.context.openFileOutput(FILENAME_SYSTEM, Context.MODE_PRIVATE));
            // If any object reachable from dat is not Serializable, this throws
            // NotSerializableException, an IOException, and the method returns false.
            os.writeObject(dat);
        }
        catch (FileNotFoundException e) {
            // ファイルオープンエラー発生
            return false;
        }
        catch (IOException e) {
            return false;
        }
        finally {
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException ignore) {
                }
            }
        }
        // 正常
        return true;
    }

    //=====================================================================
    // システムデータロード
    // 
    public boolean loadSystemData() {
        ObjectInputStream is = null;

        try {
            // データファイルが存在しない場合は処理なし
            if (existSystemData() == false) {
                // A missing file returns false, the same as a read error, so callers cannot tell
                // the two apart.
                return false;
            }
            is = new ObjectInputStream(main.context.openFileInput(FILENAME_SYSTEM));
            GameSaveSystemData dat = (GameSaveSystemData) is.readObject();

            // データの読み込み
            dat.loadData(main.onlinePrivate);
        }
        catch (StreamCorruptedException e) {
            // StreamCorruptedException and FileNotFoundException are subclasses of IOException, so
            // they must be caught before it; all of them give the same false.
            return false;
        }
        catch (FileNotFoundException e) {
            // ファイルオープンエラー発生
            return false;
        }
        catch (IOException e) {
            return false;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ignore) {
                }
            }
        }
        // 正常
        return true;
    }

    //=====================================================================
    // システムデータ存在確認
    // 
    public boolean existSystemData() {
        return existFile(GameSave.FILENAME_SYSTEM);
    }

    //=====================================================================
    // システムデータ削除
    // 
    public boolean deleteSystemData() {
        return deleteFile(GameSave.FILENAME_SYSTEM);
    }

    //=====================================================================
    // ゲームデータセーブ
    // 
    public boolean saveData() {
        ObjectOutputStream os = null;

        try {
            // データファイルの削除
            if (existData()) {
                deleteData();
            }
            
            GameSaveData dat = new GameSaveData();
            
            // データの保存
            dat.state = main.vPanel.state;                      // 画面状態
            // The AI level is stored so that loadData can refuse a save made under a different
            // level setting.
            dat.aiLevel = main.settings.getAILevel();           // AIレベル
            // The GameSaveData constructor already created the engine, brain and panel holders, so
            // none is null when these calls fill them.
            dat.engine.saveData(main.engine);                   // エンジンデータ
            dat.brain.saveData(main.brain.brain);               // AIデータ
            dat.panel.saveData(main.vPanel);                    // 画面表示データ
            
            // セーブファイルの新規作成
            os = new ObjectOutputStream(main.context.openFileOutput(FILENAME, Context.MODE_PRIVATE));
            os.writeObject(dat);
        }
        catch (FileNotFoundException e) {
            // ファイルオープンエラー発生
            return false;
        }
        catch (IOException e) {
            return false;
        }
        finally {
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException ignore) {
                }
            }
        }
        // 正常
        return true;
    }

    //=====================================================================
    // ゲームデータロード
    // 
    public boolean loadData() {
        ObjectInputStream is = null;

        try {
            // データファイルが存在しない場合は処理なし
            if (existData() == false) {
                return false;
            }
            
            // データ取得
            is = new ObjectInputStream(main.context.openFileInput(FILENAME));
            // Fields are applied only when the current level setting equals the saved aiLevel;
            // otherwise nothing changes, yet the method still reaches the final return true. For
            // example, saved at level 3 with the setting now 5: the file is read, skipped, and
            // true is returned.
            GameSaveData dat = (GameSaveData) is.readObject();

            // 対戦レベルが異なるものはロードしない
            if (main.settings.getAILevel() == dat.aiLevel) {
                
                // エンジンデータ読み込み
                main.vPanel.state = dat.state;                  // 画面状態
                // Screen state and engine go first, and panel data goes last, because its loadData
                // also calls setDealEnd and setTitleBar on the view.
                dat.engine.loadData(main.engine);               // エンジンデータ

                // AIデータ読み込み (保存時と同じクラスの AI に戻す)
                main.brain.initLevel(dat.brain.level);
                // main.brain.brain is read here, after initLevel has run, so the data lands in the
                // brain of the saved level.
                dat.brain.loadData(main.brain.brain);           // AIデータ

                // 画面表示データ読み込み
                dat.panel.loadData(main.vPanel);
            }

        }
        catch (StreamCorruptedException e) {
            return false;
        }
        catch (FileNotFoundException e) {
            // ファイルオープンエラー発生
            return false;
        }
        catch (IOException e) {
            return false;
        }
        catch (ClassNotFoundException e) {
            return false;
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException ignore) {
                }
            }
        }
        // 正常
        return true;
    }

    
    //=====================================================================
    // ゲームデータ存在確認
    // 
    public boolean existData() {
        return existFile(GameSave.FILENAME);
    }
    
    //=====================================================================
    // ゲームデータ削除
    // 
    public boolean deleteData() {
        return deleteFile(GameSave.FILENAME);
    }

    //=====================================================================
    // ファイル存在確認
    // 
    boolean existFile(String strFileName) {
        // Builds the same path that openFileOutput and openFileInput use: the app's files
        // directory plus the bare name.
        String strPath = main.context.getFilesDir().getPath() + "/" + strFileName;
        File file = new File(strPath);
        return file.exists();
    }
    
    //=====================================================================
    // ファイル削除
    // 
    boolean deleteFile(String strFileName) {
        // Context.deleteFile returns false when nothing was deleted, for example when the file did
        // not exist; both save methods ignore this result.
        return main.context.deleteFile(strFileName);
    }
}

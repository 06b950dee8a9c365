/*
 * Holds the online account settings for the system file. ID and password are kept only when the
 * save-ID flag is set; otherwise empty strings are stored and restored.
 */
package com.game.good.sixtysix;

import java.io.Serializable;

// システムデータ保存用クラス
class GameSaveSystemData implements Serializable {

    private static final long serialVersionUID = 1L;
    
    String netOnlineID;                     // NETプレイ ID情報
    String netOnlinePassword;               // NETプレイ パスワード情報
    boolean netOnlineSaveID;                // IDを保存するフラグ

    public GameSaveSystemData() {
    }
    
    // データ保存
    public void saveData(NetOnlineServicePrivate onlinePrivate) {
        // アカウントを保存
        netOnlineSaveID = onlinePrivate.saveId;
        // With the flag off, the live ID and password are not written, and on load the live ones
        // are cleared to empty strings as well.
        if (netOnlineSaveID) {
            netOnlineID = onlinePrivate.userID;
            netOnlinePassword = onlinePrivate.userPassword;
        }
        else {
            netOnlineID = "";
            netOnlinePassword = "";
        }
    }

    // データ読み込み
    public void loadData(NetOnlineServicePrivate onlinePrivate) {
        // アカウントを反映
        onlinePrivate.saveId = netOnlineSaveID;
        // Tests the flag just restored from the file, not its earlier live value.
        if (onlinePrivate.saveId) {
            onlinePrivate.userID = netOnlineID;
            onlinePrivate.userPassword = netOnlinePassword;
        }
        else {
            onlinePrivate.userID = "";
            onlinePrivate.userPassword = "";
        }
    }
}

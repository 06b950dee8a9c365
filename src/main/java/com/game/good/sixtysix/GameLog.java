/*
 * Stores game logs as line-based files in the app's private storage: one save file holding the
 * current GameLogData, an index file with one tab-separated GameLogHeader per finished game, and
 * one data file per indexed game. The current GameLogData is kept in data and read entry by entry
 * through dataIndex during replay. addGameLogData appends a header to the index, trims the index
 * to a maximum count, writes the game to a newly named data file, then deletes any data file the
 * index no longer names. Reads return null or an empty list when a file is missing or unreadable.
 */
package com.game.good.sixtysix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GameLog {
	Context context;

	static final String LOG_FILE_SAVE = "log_sixty-six_save";
	static final String LOG_FILE_INDEX = "log_sixty-six_index";
	static final String LOG_FILE_PREFIX = "log_sixty-six_";
	static final String LOG_FILE_DATA = "log_sixty-six_data_";
	/**
	 * Upper bound on the numeric suffix getNextFileName tries for one timestamp.
	 */
	static final int MAX_NUMBER = 100000000;

	GameLogData data;
	/**
	 * Cursor into data's entry list; getLogKey and getLogValue read at it, and popLogValue also
	 * advances it.
	 */
	int dataIndex;

	public GameLog(Context context) {
		this.context = context;
		data = new GameLogData();
		dataIndex = 0;
	}

	/**
	 * Starts a fresh log for a new game; dataIndex is left as it was, so resetting the cursor is a
	 * separate call.
	 */
	public void initData(GameSettings settings) {
		data = new GameLogData();
		data.setGameSettings(settings);
	}

	// getter/setter
	public int getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(int index) {
		dataIndex = index;
	}

	public void resetDataIndex() {
		dataIndex = 0;
	}

	public int getDataSize() {
		return data.getDataList().size();
	}

	public String getLogKey() {
		return data.getKey(dataIndex);
	}

	public Object getLogValue() {
		return data.getValue(dataIndex);
	}

	/**
	 * Returns the entry at the cursor, then moves the cursor forward by one; once dataIndex
	 * reaches getDataSize() the list's get throws IndexOutOfBoundsException.
	 */
	public Object popLogValue() {
		Object ret = data.getValue(dataIndex);
		dataIndex ++;
		return ret;
	}

	/**
	 * When the save file is absent or unreadable, getGameLogData returns null and data becomes
	 * null.
	 */
	public void loadData() {
		data = getGameLogData(LOG_FILE_SAVE);
	}

	public void loadDataByFileName(String fileName) {
		data = getGameLogData(fileName);
	}

	/**
	 * Each line goes to GameLogData.setDataString, which sets a field for a setting line and
	 * appends an entry line to the data list, so entries keep their file order.
	 */
	public GameLogData getGameLogData(String fileName) {
		GameLogData gameLogData;
		BufferedReader reader = null;
		try {
			if ( ! existFile(fileName)) {
				return null;
			}
			gameLogData = new GameLogData();
			reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
			while (true) {
				String line = reader.readLine();
				if (line == null) break;
				gameLogData.setDataString(line);
			}
			reader.close();
		} catch(FileNotFoundException e) {
			return null;
		} catch(IOException e) {
			return null;
		} finally {
			// Also covers the early-return paths; closing an already closed BufferedReader has no
			// effect.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
		return gameLogData;
	}

	public boolean saveData() {
		boolean status = saveData(LOG_FILE_SAVE, data);
		return status;
	}

	/**
	 * Writes one key=value line per key from getKeyList, then every recorded entry line in order,
	 * which is the layout getGameLogData reads back. Returns false only when an IOException
	 * occurs.
	 */
	boolean saveData(String fileName, GameLogData data) {
		PrintWriter writer = null;
		try {
			if (existFile(fileName)) {
				deleteFile(fileName);
			}
			writer = new PrintWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			String[] keyList = data.getKeyList();
			for (int i = 0; i < keyList.length; i++) {
				String dataString = data.getDataString(keyList[i]);
				writer.println(dataString);
			}
			int dataSize = data.getDataList().size();
			for (int i = 0; i < dataSize; i++) {
				String dataString = data.getData(i);
				writer.println(dataString);
			}
			writer.flush();
			writer.close();
		} catch(IOException e) {
			return false;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		return true;
	}

	// 入力された max 個の戦績を保持する.
	// フォルダにある不要な過去ログファイルを削除する.
	public void addGameLogData(int countMax) {
		GameLogHeader header = addGameLogIndex(data, countMax);
		if (header == null) {
			return;
		}
		// With countMax 0 the trimmed index is empty, so the game is not written and deleteLogFile
		// then removes every data file.
		if (countMax > 0) {
			saveData(header.getFileName(), data);
		}
		deleteLogFile();
	}

	// ゲーム戦績の索引に、指定の data のヘッダ情報を追加する. 
	// 入力された max 個の戦績を保持する.
	// 不要なヘッダ情報は削除して、新しい索引ファイルを出力する.
	GameLogHeader addGameLogIndex(GameLogData data, int countMax) {
		ArrayList<GameLogHeader> headerAllList = getGameLogHeaderList();
		GameLogHeader header = getNextGameLogHeader(data);
		headerAllList.add(header);
		// Keeps the last countMax headers, the new one included: with 5 headers already indexed
		// and countMax 3, the list holds 6, fromIndex is 3 and headers 3 to 5 remain. A countMax
		// of 0 or less keeps none.
		int fromIndex = headerAllList.size() - countMax;
		if (fromIndex < 0) {
			fromIndex = 0;
		}
		ArrayList<GameLogHeader> headerList = new ArrayList<GameLogHeader>();
		for (int i = fromIndex; i < headerAllList.size(); i++) {
			headerList.add(headerAllList.get(i));
		}
		PrintWriter writer = null;
		try {
			// The index is rewritten in full each time; on an IOException null is returned and
			// addGameLogData stops before saving or deleting anything.
			writer = new PrintWriter(context.openFileOutput(LOG_FILE_INDEX, Context.MODE_PRIVATE));
			for (int i = 0; i < headerList.size(); i++) {
				String dataString = headerList.get(i).getDataString();
				writer.println(dataString);
			}
			writer.flush();
			writer.close();
		} catch(IOException e) {
			return null;
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		return header;
	}

	// ゲーム戦績の索引から、最終データのヘッダ情報を取得する.
	public GameLogHeader getGameLogHeaderLastData() {
		ArrayList<GameLogHeader> headerAllList = getGameLogHeaderList();
		if (headerAllList.size() == 0) {
			return null;
		}
		GameLogHeader header = headerAllList.get(headerAllList.size()-1);
		return header;
	}

	// ゲーム戦績の索引ファイルを読み取る.
	public ArrayList<GameLogHeader> getGameLogHeaderList() {
		ArrayList<GameLogHeader> headerList = new ArrayList<GameLogHeader>();
		BufferedReader reader = null;
		try {
			if ( ! existFile(LOG_FILE_INDEX)) {
				return headerList;
			}
			reader = new BufferedReader(new InputStreamReader(context.openFileInput(LOG_FILE_INDEX)));
			while (true) {
				String line = reader.readLine();
				if (line == null) break;
				// Blank lines are skipped; any other line needs four tab-separated fields with a
				// numeric rank, or GameLogHeader.setDataString throws an exception this method
				// does not catch.
				if (line.trim().equals("")) continue;
				GameLogHeader header = new GameLogHeader();
				header.setDataString(line);
				headerList.add(header);
			}
			reader.close();
		} catch(IOException e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {}
			}
		}
		// After an IOException, the headers read up to that point are returned.
		return headerList;
	}

	// ヘッダークラスを、指定のゲームデータで埋めて返す.
	GameLogHeader getNextGameLogHeader(GameLogData data) {
		GameLogHeader header = new GameLogHeader();
		header.setDate(data.getDate());
		header.setWinner(data.getWinS());
		header.setRank(data.getRankS());
		header.setFileName(getNextFileName());
		return header;
	}

	/**
	 * Names are LOG_FILE_DATA, then the current time as yyyyMMdd_HHmmss_, then a counter from 1,
	 * and the first name with no file is used, so two games saved within the same second get
	 * suffixes 1 and 2. Returns null once all MAX_NUMBER suffixes are taken.
	 */
	String getNextFileName() {
		String fileName = null;
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_");

		for (int i = 1; i <= MAX_NUMBER; i++) {
			fileName = LOG_FILE_DATA + sdf.format(date) + i;
			if ( ! existFile(fileName)) {
				return fileName;
			}
		}
		return null;
	}

	// 使用していない、ゲーム戦績ファイルを削除する.
	void deleteLogFile() {
		ArrayList<GameLogHeader> headerList = getGameLogHeaderList();
		String[] fileList = context.fileList();
		for (int i = 0; i < fileList.length; i++) {
			// Only names with the data prefix are considered; the save and index file names lack
			// it and are never deleted here.
			if ( ! fileList[i].startsWith(LOG_FILE_DATA)) {
				continue;
			}
			if ( ! containsFileNameInHeaderList(headerList, fileList[i])) {
				deleteFile(fileList[i]);
			}
		}
	}

	boolean containsFileNameInHeaderList(ArrayList<GameLogHeader> headerList, String fileName) {
		for (int i = 0; i < headerList.size(); i++) {
			if (fileName.equals(headerList.get(i).getFileName())) {
				return true;
			}
		}
		return false;
	}

	public boolean existSaveFile() {
		boolean status = existFile(LOG_FILE_SAVE);
		return status;
	}

	public boolean deleteSaveFile() {
		boolean status = deleteFile(LOG_FILE_SAVE);
		return status;
	}

	public boolean existFile(String fileName) {
		// Looks under getFilesDir(), the directory used by openFileInput and openFileOutput.
		String path = context.getFilesDir().getPath() + "/" + fileName;
		File dataFile = new File(path);
		boolean status = dataFile.exists();
		return status;
	}

	boolean deleteFile(String fileName) {
		boolean status = context.deleteFile(fileName);
		return status;
	}
}

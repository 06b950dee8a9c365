/*
 * Builds the game's settings screen on Android's preference framework, and adds dialogs for
 * resetting settings, browsing saved game logs and showing win statistics. Below Honeycomb the
 * activity loads the preference XML itself and listens for changes. From Honeycomb up it places
 * the same XML in a nested fragment, which calls back into the activity's setEventListener,
 * setSummary and setPreferenceClickEvent; getPreference hides which of the two holds the
 * preferences. Every stored change recomputes all summaries and re-applies the enable rules that
 * tie dependent fields to their parent choice. A result intent carries restart and replay requests
 * back to the caller.
 */
package com.game.good.sixtysix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One activity serves both API paths. Every helper reaches preferences through getPreference, so
 * the validation, summary and dialog code is shared by both paths and is written only once.
 */
public class Preferences extends PreferenceActivity implements
  SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Result intent built in setIntent and passed to setResult. The language handler and the replay
   * button add extras to this same object just before calling finish().
   */
  Intent intent;

  /**
   * Game log store. Both the log list and the log data dialog read headers and log data from it.
   */
  GameLog log;
  /**
   * Statistics store. setSummary reloads it before reading counts, so summaries and dialogs use
   * current totals.
   */
  GameStats stats;
  /**
   * Labels for the log list dialog, newest first, built by loadLogHeaderList. It stays null until
   * the first load, and showDialogLog loads it lazily.
   */
  String[] logItems;
  /**
   * Parallel to logItems: the same index holds the log file name for that label, so a tap on list
   * row i opens logValues[i].
   */
  String[] logValues;
  /**
   * File name of the log shown in the data dialog. The Replay button reads it to tell the caller
   * which log to replay.
   */
  String logFileName;

  /**
   * setLanguage runs before any preference or dialog is built, so strings resolved later in this
   * activity come from the chosen locale.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate( savedInstanceState);

    // Set language.
    setLanguage( this);

    log = new GameLog(this);
    stats = new GameStats(this);
    logItems = null;
    logValues = null;
    logFileName = null;

    // Below Honeycomb the activity itself owns the preference screen. From Honeycomb up a fragment
    // owns it and performs the same listener and summary setup in its onActivityCreated.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      //
      // API Level 10 and below
      //
      // Set preferences data.
      addPreferencesFromResource( R.xml.preferences);

      // Set event listener.
      setEventListener();

      // Set summary.
      setSummary();
    } else {
      //
      // API Level 11 and above
      //
      // Set preferences data.
      MyPreferenceFragment prefFragment = new MyPreferenceFragment();
      // The activity must be handed over before the commit. Otherwise the fragment's
      // onActivityCreated sees a null pref and skips attaching validators and summaries.
      prefFragment.setPreferences( this);
      // The fragment goes into android.R.id.content, the same id getPreference later uses to find
      // it, so that lookup depends on this id.
      getFragmentManager().beginTransaction().replace(
        android.R.id.content, prefFragment).commit();
    }

    // Initialize intent.
    setIntent();
  }

  /**
   * Only the older path registers here; on newer levels the fragment registers itself in its own
   * onResume.
   */
  protected void onResume() {
    super.onResume();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      getPreferenceScreen().getSharedPreferences()
        .registerOnSharedPreferenceChangeListener( this);
    }
  }

  /**
   * Unregisters what onResume registered, so changes made while the activity is paused do not call
   * setSummary.
   */
  protected void onPause() {
    super.onPause();
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      getPreferenceScreen().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener( this);
    }
  }

  /**
   * Attaches a validator to each editable preference. Returning false from onPreferenceChange
   * makes the framework drop the new value, so a rejected entry leaves the stored one unchanged.
   * The changeValue flags are (checkInteger, vZero).
   */
  void setEventListener() {
    ((EditTextPreference) getPreference( "target_game_points")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          // Target points must be a whole number of zero or more with no leading zero, for example
          // "66" passes and "066" fails.
          return changeValue( preference, newValue, true, true);
        }
      });

    ((EditTextPreference) getPreference( "player_name")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          // Names need only be non-blank, so any text with at least one non-space character is
          // accepted.
          return changeValue( preference, newValue, false, false);
        }
      });

    ((EditTextPreference) getPreference( "ai_name")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          return changeValue( preference, newValue, false, false);
        }
      });

    ((EditTextPreference) getPreference( "player_name_size")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          // Name size must be a positive integer; "0" is rejected because vZero is false.
          return changeValue( preference, newValue, true, false);
        }
      });

    ((ListPreference) getPreference( "animation")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          // setAnimation always returns true, so every list choice is accepted. The call only
          // adjusts the preset rate and whether the rate field is editable.
          return setAnimation( String.valueOf( newValue));
        }
      });

    ((EditTextPreference) getPreference( "animation_rate")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          // Bounds come from string resources parsed as integers, so changing a bound needs only a
          // resource edit.
          return changeValueRange( preference, newValue,
            R.string.pd_animation_rate_min, R.string.pd_animation_rate_max);
        }
      });

    ((EditTextPreference) getPreference( "animation_cut")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          return changeValue( preference, newValue, true, true);
        }
      });

    ((EditTextPreference) getPreference( "animation_message")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          return changeValue( preference, newValue, true, true);
        }
      });

    ((EditTextPreference) getPreference( "animation_trick")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          return changeValue( preference, newValue, true, true);
        }
      });

    ((EditTextPreference) getPreference( "frame_rate")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          // Like the name size, the frame rate must be a positive integer; zero is refused.
          return changeValue( preference, newValue, true, false);
        }
      });

    ((ListPreference) getPreference( "background")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          // Always accepted; the call only updates the RGB fields and their enabled state for the
          // picked background.
          return setBackgroundColor( String.valueOf( newValue));
        }
      });

    ((EditTextPreference) getPreference( "bg_color_red")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          return changeValueRange( preference, newValue,
            R.string.pd_bg_color_red_min, R.string.pd_bg_color_red_max);
        }
      });

    ((EditTextPreference) getPreference( "bg_color_green")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          return changeValueRange( preference, newValue,
            R.string.pd_bg_color_green_min, R.string.pd_bg_color_green_max);
        }
      });

    ((EditTextPreference) getPreference( "bg_color_blue")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          return changeValueRange( preference, newValue,
            R.string.pd_bg_color_blue_min, R.string.pd_bg_color_blue_max);
        }
      });

    ((EditTextPreference) getPreference( "sound_volume")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          return changeValueRange( preference, newValue,
            R.string.pd_sound_volume_min, R.string.pd_sound_volume_max);
        }
      });

    ((EditTextPreference) getPreference( "zoom_width")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          // Width and height share one pair of bounds resources.
          return changeValueRange( preference, newValue, R.string.pd_zoom_min, R.string.pd_zoom_max);
        }
      });

    ((EditTextPreference) getPreference( "zoom_height")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          return changeValueRange( preference, newValue, R.string.pd_zoom_min, R.string.pd_zoom_max);
        }
      });

    ((EditTextPreference) getPreference( "port")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          return changeValue( preference, newValue, true, true);
        }
      });

    ((EditTextPreference) getPreference( "log_size")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          return changeValue( preference, newValue, true, true);
        }
      });

    ((ListPreference) getPreference( "language")
      ).setOnPreferenceChangeListener(
      new Preference.OnPreferenceChangeListener() {
        // Asks the caller to restart the app and closes this screen. Returning true still lets the
        // framework store the new language before the activity goes away.
        public boolean onPreferenceChange(Preference preference, Object newValue) {
          // Restart application except preference activity.
          intent.putExtra( GeneralActivity.INTENT_KEY_RESTART, true);
          finish();
          return true;
        }
      });
  }

  /**
   * Static so any Context can apply the stored language before it inflates text. The stored value
   * is a numeric string with a resource default; a non-numeric value would throw
   * NumberFormatException from parseInt.
   */
  static void setLanguage(Context context) {
    String key = "language";
    String def = context.getString( R.string.pd_language);
    String value = PreferenceManager.getDefaultSharedPreferences( context).getString( key, def);

    // Starts from the system configuration, not the app's, so the automatic choice follows the
    // device even after the app's locale was changed earlier.
    Locale target = Resources.getSystem().getConfiguration().locale;
    // Because 0 is its own case label, none of the named language constants can be 0; duplicate
    // labels would not compile.
    switch (Integer.parseInt( value)) {
      case GameSettings.LANGUAGE_JAPANESE:
        target = Locale.JAPANESE;
        break;
      case GameSettings.LANGUAGE_DEFAULT:
        target = Locale.ENGLISH;
        break;
      // Automatic mode switches to Japanese only when the device language is Japanese; any other
      // device language keeps the system locale as the target.
      case GameSettings.LANGUAGE_AUTO:
        String language = target.getLanguage();
        if (language.equals( Locale.JAPANESE.getLanguage())) {
          target = Locale.JAPANESE;
        }
        break;
      // A value of 0, or one matching no constant, leaves target null, and the early return below
      // then makes no change.
      case 0:
      default:
        target = null;
        break;
    }

    // Change the application locale.
    if (target == null) {
      return;
    }
    // The locale is applied only when the language actually differs, which avoids a needless
    // configuration update on every call.
    if (!Locale.getDefault().getLanguage().equals( target.getLanguage())) {
      // Locale.setDefault changes the JVM-wide default, so Locale.getDefault() reflects this
      // choice on later calls anywhere in the process.
      Locale.setDefault( target);
      Configuration config = context.getResources().getConfiguration();
      config.locale = target;
      // Updates this context's Resources so later getString calls resolve in the new language.
      context.getResources().updateConfiguration( config, null);
    }
  }

  /**
   * Called at the end of onCreate.
   */
  void setIntent() {
    // Prepare intent.
    intent = new Intent();
    // Replay defaults to false, so leaving the screen normally never starts a replay.
    intent.putExtra( GeneralActivity.INTENT_KEY_REPLAY, false);

    Intent currentIntent = getIntent();
    // When the caller asks to show a particular log, this screen opens straight onto that log's
    // data dialog.
    if (currentIntent.getBooleanExtra( GeneralActivity.INTENT_KEY_REPLAY, false)) {
      // Clears the flag on the incoming intent, so later reads of this same intent object see no
      // replay request.
      currentIntent.putExtra( GeneralActivity.INTENT_KEY_REPLAY, false);

      // Loaded first so that Close on the data dialog can show the list without another load.
      loadLogHeaderList();
      showDialogLogData( currentIntent.getStringExtra(
        GeneralActivity.INTENT_KEY_REPLAY_FILENAME));
    }

    // Handed over now; extras added later to intent still go with this object.
    setResult( RESULT_OK, intent);
  }

  /**
   * On newer levels the fragment receives the change instead and calls setSummary itself.
   */
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      setSummary();
    }
  }

  /**
   * From Honeycomb up the fragment's own onPreferenceTreeClick does the dispatch, so this returns
   * true without acting.
   */
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      return setPreferenceClickEvent( preference);
    }
    return true;
  }

  /**
   * Shared click dispatcher for both API paths. Keys other than the four handled here fall through
   * and do nothing, and every call reports the click as handled.
   */
  public boolean setPreferenceClickEvent(Preference preference) {
    if (preference.getKey().equals( "reset")) {
      showDialogReset();
    } else if (preference.getKey().equals( "log")) {
      showDialogLog();
    } else if (preference.getKey().equals( "games_played")) {
      showDialogGamesPlayed();
    } else if (preference.getKey().equals( "games_won")) {
      showDialogGamesWon();
    }
    return true;
  }

  /**
   * The dialog cannot be cancelled, so the user must pick Yes or No; only Yes changes anything.
   */
  void showDialogReset() {
    new AlertDialog.Builder( this)
      .setIcon(android.R.drawable.ic_dialog_alert)
      .setTitle( R.string.p_reset)
      .setMessage( R.string.msg_reset)
      .setCancelable( false)
      .setPositiveButton( R.string.str_yes, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          resetSettings();
        }
      })
      .setNegativeButton( R.string.str_no, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
      })
      .show();
  }

  void showDialogLog() {
    // The list is built once per activity instance; later openings reuse the same arrays without
    // reloading.
    if (logItems == null) {
      loadLogHeaderList();
    }
    // Choosing a row dismisses the list and opens the data dialog, whose Close button reopens this
    // list, so the user can step between the two.
    new AlertDialog.Builder( this)
      .setTitle( R.string.p_log)
      .setCancelable( false)
      .setItems( logItems, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // Row index maps directly into logValues because loadLogHeaderList fills both arrays in
          // the same order.
          showDialogLogData( logValues[which]);
        }
      })
      .setPositiveButton( R.string.str_close, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
      })
      .show();
  }

  /**
   * Shows one saved game's names, totals and winner marks, with the log's date as the title.
   */
  void showDialogLogData(String fileName) {
    GameLogData data = log.getGameLogData( fileName);
    // If getGameLogData returns null, no dialog appears and logFileName keeps its previous value.
    if (data == null) {
      return;
    }
    // Stored only after the data loaded, so the Replay button always refers to the log that is on
    // screen.
    logFileName = fileName;

    // Set logs score.
    View view = LayoutInflater.from( this).inflate(
      R.layout.score_final, (ViewGroup) findViewById( R.id.layout_root));

    ((TextView) view.findViewById( R.id.name_s)).setText( data.getName( GameEngine.PLAYER_S));
    ((TextView) view.findViewById( R.id.name_n)).setText( data.getName( GameEngine.PLAYER_N));
    ((TextView) view.findViewById( R.id.total_s)).setText( data.getTotal( GameEngine.PLAYER_S));
    ((TextView) view.findViewById( R.id.total_n)).setText( data.getTotal( GameEngine.PLAYER_N));
    ((TextView) view.findViewById( R.id.winner_s)).setText(
      getWinnerString( data.getWinner( GameEngine.PLAYER_S)));
    ((TextView) view.findViewById( R.id.winner_n)).setText(
      getWinnerString( data.getWinner( GameEngine.PLAYER_N)));

    // Show dialog.
    new AlertDialog.Builder( this)
      .setView( view)
      .setTitle( data.getDate())
      .setCancelable( false)
      .setPositiveButton( R.string.str_close, new DialogInterface.OnClickListener() {
        // Close returns to the log list rather than to the settings screen.
        public void onClick(DialogInterface dialog, int which) {
          showDialogLog();
        }
      })
      .setNegativeButton( R.string.str_replay, new DialogInterface.OnClickListener() {
        // Replay records the request and the file name on the result intent, then finishes so the
        // caller can start it.
        public void onClick(DialogInterface dialog, int which) {
          intent.putExtra( GeneralActivity.INTENT_KEY_REPLAY, true);
          intent.putExtra( GeneralActivity.INTENT_KEY_REPLAY_FILENAME, logFileName);
          finish();
        }
      })
      .show();
  }

  /**
   * Rebuilds both arrays from the header list in reverse order: header i goes to slot length-1-i.
   * For headers [a, b, c] the labels become [c, b, a]. An empty list gives zero-length arrays and
   * the log dialog shows no rows.
   */
  void loadLogHeaderList() {
    ArrayList<GameLogHeader> list = log.getGameLogHeaderList();
    logItems = new String[list.size()];
    logValues = new String[logItems.length];
    for (int i = 0; i < logItems.length; i ++) {
      GameLogHeader header = list.get( i);
      String winner = getWinnerString( header.getWinner());
      // Label is the date, a space and the winner text. For a game not won the winner text is
      // empty, which leaves a trailing space.
      logItems[logItems.length - i - 1] = header.getDate() + " " + winner;
      logValues[logItems.length - i - 1] = header.getFileName();
    }
  }

  /**
   * Summary for the log entry: the last header's date, or an empty string when no log exists.
   */
  String getLogTextString() {
    GameLogHeader header = log.getGameLogHeaderLastData();
    if (header == null) {
      return "";
    } else {
      return header.getDate();
    }
  }

  /**
   * Covers only the game type chosen by the current opponent and AI level settings.
   */
  void showDialogGamesPlayed() {
    int gameTypeID = getGameTypeIDForStats();
    // Index use below: slot 1 is shown as first place, slot 2 as second and slot 0 as tie.
    long[] ranks = stats.getRank( gameTypeID);
    long games = stats.getTotal( gameTypeID);

    // Prepare view.
    View view = LayoutInflater.from( this).inflate(
      R.layout.stats_games1, (ViewGroup) findViewById( R.id.layout_root));

    // Data setting.
    ((TextView) view.findViewById( R.id.game_first)).setText( String.valueOf( ranks[1]));
    ((TextView) view.findViewById( R.id.game_second)).setText( String.valueOf( ranks[2]));
    ((TextView) view.findViewById( R.id.game_tie)).setText( String.valueOf( ranks[0]));
    ((TextView) view.findViewById( R.id.game_total)).setText( String.valueOf( games));

    // Show dialog.
    new AlertDialog.Builder( this)
      .setView( view)
      .setTitle( "")
      .setCancelable( false)
      .setPositiveButton( R.string.str_close, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
      })
      .show();
  }

  /**
   * Fills one row per game type: network play, AI levels 1 to 5 and the random level. The IDs are
   * then summed into an overall line through the array overloads of GameStats.
   */
  void showDialogGamesWon() {
    // Prepare view.
    View view = LayoutInflater.from( this).inflate(
      R.layout.stats_games2, (ViewGroup) findViewById( R.id.layout_root));

    // Win/Lose setting.
    int[] gameTypeID = new int[7];

    // Each pair stores an ID at index id, passes that same slot, then the post-increment advances
    // id. Seven pairs fill the seven-slot array exactly; adding a row means enlarging the array.
    int id = 0;
    // Network play uses level 0, since an AI level has no meaning for that opponent.
    gameTypeID[id] = stats.getGameTypeID( GameSettings.OPPONENT_TCPIP, 0);
    setStatsGamesWon( view, R.id.game_difficulty_network, gameTypeID[id ++]);

    gameTypeID[id] = stats.getGameTypeID( GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_1);
    setStatsGamesWon( view, R.id.game_difficulty_1, gameTypeID[id ++]);

    gameTypeID[id] = stats.getGameTypeID( GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_2);
    setStatsGamesWon( view, R.id.game_difficulty_2, gameTypeID[id ++]);

    gameTypeID[id] = stats.getGameTypeID( GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_3);
    setStatsGamesWon( view, R.id.game_difficulty_3, gameTypeID[id ++]);

    gameTypeID[id] = stats.getGameTypeID( GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_4);
    setStatsGamesWon( view, R.id.game_difficulty_4, gameTypeID[id ++]);

    gameTypeID[id] = stats.getGameTypeID( GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_5);
    setStatsGamesWon( view, R.id.game_difficulty_5, gameTypeID[id ++]);

    gameTypeID[id] = stats.getGameTypeID( GameSettings.OPPONENT_AI, GameSettings.AI_LEVEL_X);
    setStatsGamesWon( view, R.id.game_difficulty_random, gameTypeID[id ++]);

    // Totals across all seven types, formatted the same way as each row.
    long win = stats.getWins( gameTypeID);
    long game = stats.getTotal( gameTypeID);
    int rate = stats.getWinsRate( gameTypeID);

    ((TextView) view.findViewById( R.id.game_total)).setText( String.valueOf( win) + "/" + game + " (" + rate + "%)");

    // Show dialog.
    new AlertDialog.Builder( this)
      .setView( view)
      .setTitle( "")
      .setCancelable( false)
      .setPositiveButton( R.string.str_close, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
      })
      .show();
  }

  /**
   * Writes "wins/total (rate%)" into the given TextView; 3 wins in 4 games with a rate of 75 shows
   * "3/4 (75%)". The rate comes from GameStats as an int.
   */
  void setStatsGamesWon(View view, int id, int gameTypeID) {
    long win = stats.getWins( gameTypeID);
    long game = stats.getTotal( gameTypeID);
    int rate = stats.getWinsRate( gameTypeID);

    ((TextView) view.findViewById( id)).setText( String.valueOf( win) + "/" + game + " (" + rate + "%)");
  }

  /**
   * Returns an empty string for a non-winner, so that label simply shows nothing.
   */
  String getWinnerString(boolean isWinner) {
    if (isWinner) {
      return getStringById( R.string.str_winner);
    } else {
      return "";
    }
  }

  /**
   * Recomputes every summary and enable state from the stored values. It runs on each stored
   * change, on first setup, and, in the fragment path, on resume. A nested PreferenceScreen's
   * summary change is followed by notifyDataSetChanged on that screen's adapter so its list
   * redraws.
   */
  void setSummary() {
    // Load game stats.
    stats.load();

    // Load game rules.
    new GameRules( this);

    // Game option settings.
    ListPreference opponent = (ListPreference) getPreference( "opponent");
    // getEntry gives the display label matching the stored value, not the raw value.
    opponent.setSummary( opponent.getEntry());

    ListPreference aiLevel = (ListPreference) getPreference( "ai_level");
    aiLevel.setSummary( aiLevel.getEntry());

    EditTextPreference playerName = (EditTextPreference) getPreference( "player_name");
    playerName.setSummary( playerName.getText());

    EditTextPreference aiName = (EditTextPreference) getPreference( "ai_name");
    aiName.setSummary( aiName.getText());

    CheckBoxPreference showingNames = (CheckBoxPreference) getPreference( "showing_names");
    if (showingNames.isChecked()) {
      showingNames.setSummary( getStringById( R.string.p_showing_names_show));
    } else {
      showingNames.setSummary( getStringById( R.string.p_showing_names_hide));
    }
    

    EditTextPreference playerNameSize = (EditTextPreference) getPreference( "player_name_size");
    playerNameSize.setSummary( playerNameSize.getText());

    PreferenceScreen preNamePlayer = (PreferenceScreen) getPreference( "pre_player_name");
    // The nested player name screen shows the same text as the player name field.
    preNamePlayer.setSummary( playerName.getText());
    ((BaseAdapter) preNamePlayer.getRootAdapter()).notifyDataSetChanged();

    EditTextPreference targetGamePoints = (EditTextPreference) getPreference( "target_game_points");
    final String str_points = getStringById( R.string.str_points);
    // The summary is the number, a space and the localized word from str_points.
    targetGamePoints.setSummary( targetGamePoints.getText() + " " + str_points);

    // Extra options.
    ListPreference extraGamePoints = (ListPreference) getPreference( "extra_game_points");
    extraGamePoints.setSummary( extraGamePoints.getEntry());

    CheckBoxPreference score = (CheckBoxPreference) getPreference( "score");
    if (score.isChecked()) {
      score.setSummary( getStringById( R.string.p_score_enable));
    } else {
      score.setSummary( getStringById( R.string.p_score_disable));
    }

    CheckBoxPreference autoDraw = (CheckBoxPreference) getPreference( "auto_draw");
    if (autoDraw.isChecked()) {
      autoDraw.setSummary( getStringById( R.string.p_auto_draw_enable));
    } else {
      autoDraw.setSummary( getStringById( R.string.p_auto_draw_disable));
    }

    CheckBoxPreference autoMeld = (CheckBoxPreference) getPreference( "auto_meld");
    if (autoMeld.isChecked()) {
      autoMeld.setSummary( getStringById( R.string.p_auto_meld_enable));
    } else {
      autoMeld.setSummary( getStringById( R.string.p_auto_meld_disable));
    }

    CheckBoxPreference faceDown = (CheckBoxPreference) getPreference( "face_down");
    if (faceDown.isChecked()) {
      faceDown.setSummary( getStringById( R.string.p_face_down_enable));
    } else {
      faceDown.setSummary( getStringById( R.string.p_face_down_disable));
    }

    ListPreference sort = (ListPreference) getPreference( "sort");
    sort.setSummary( sort.getEntry());

    ListPreference animation = (ListPreference) getPreference( "animation");
    animation.setSummary( animation.getEntry());
    
    EditTextPreference animationRate = (EditTextPreference) getPreference( "animation_rate");
    // The rate is shown as a percentage; a stored 125 reads "125%".
    animationRate.setSummary( animationRate.getText() + "%");
    
    EditTextPreference animationCut = (EditTextPreference) getPreference( "animation_cut");
    // The millisecond suffix is appended with no separator, so any spacing must be part of the
    // resource string.
    animationCut.setSummary( animationCut.getText() + getStringById( R.string.str_summary_msec));

    EditTextPreference animationMessage = (EditTextPreference) getPreference( "animation_message");
    animationMessage.setSummary( animationMessage.getText() + getStringById( R.string.str_summary_msec));

    EditTextPreference animationTrick = (EditTextPreference) getPreference( "animation_trick");
    animationTrick.setSummary( animationTrick.getText() + getStringById( R.string.str_summary_msec));

    EditTextPreference frameRate = (EditTextPreference) getPreference( "frame_rate");
    frameRate.setSummary( frameRate.getText() + getStringById( R.string.str_summary_fps));

    // Called with the value already stored, so the change test inside fails and only the rate
    // field's enabled state is re-applied.
    setAnimation( animation.getValue());

    PreferenceScreen preAnimation = (PreferenceScreen) getPreference( "pre_animation");
    preAnimation.setSummary( animation.getEntry());
    ((BaseAdapter) preAnimation.getRootAdapter()).notifyDataSetChanged();

    // Button.
    ListPreference buttonPosition = (ListPreference) getPreference( "button_position");
    buttonPosition.setSummary( buttonPosition.getEntry());

    ListPreference buttonSize = (ListPreference) getPreference( "button_size");
    buttonSize.setSummary( buttonSize.getEntry());
    
    ListPreference buttonImage = (ListPreference) getPreference( "button_image");
    buttonImage.setSummary( buttonImage.getEntry());
    
    // Re-applies whether the button size and image lists are enabled, based on the stored
    // position.
    setButton( buttonPosition.getValue());

    PreferenceScreen preButton = (PreferenceScreen) getPreference( "pre_button");
    // The nested button screen's summary combines position and size, or shows position alone when
    // buttons are off.
    preButton.setSummary( getSummaryButton( buttonPosition, buttonSize));
    ((BaseAdapter) preButton.getRootAdapter()).notifyDataSetChanged();

    CheckBoxPreference confirm = (CheckBoxPreference) getPreference( "confirm");
    if (confirm.isChecked()) {
      confirm.setSummary( getStringById( R.string.p_confirm_enable));
    } else {
      confirm.setSummary( getStringById( R.string.p_confirm_disable));
    }

    ListPreference control = (ListPreference) getPreference( "control");
    control.setSummary( control.getEntry());

    // Graphics.
    ListPreference background = (ListPreference) getPreference( "background");
    background.setSummary( background.getEntry());
    
    EditTextPreference bgColorRed = (EditTextPreference) getPreference( "bg_color_red");
    bgColorRed.setSummary( bgColorRed.getText());

    EditTextPreference bgColorGreen = (EditTextPreference) getPreference( "bg_color_green");
    bgColorGreen.setSummary( bgColorGreen.getText());

    EditTextPreference bgColorBlue = (EditTextPreference) getPreference( "bg_color_blue");
    bgColorBlue.setSummary( bgColorBlue.getText());

    PreferenceScreen preBackground = (PreferenceScreen) getPreference( "pre_background");
    preBackground.setSummary( background.getEntry());
    ((BaseAdapter) preBackground.getRootAdapter()).notifyDataSetChanged();

    // As with animation, the stored value equals the new one here, so no RGB values are rewritten;
    // only the fields' enabled state is set.
    setBackgroundColor( background.getValue());

    PreferenceScreen preGraphics = (PreferenceScreen) getPreference( "pre_graphics");
    preGraphics.setSummary( background.getEntry());
    ((BaseAdapter) preGraphics.getRootAdapter()).notifyDataSetChanged();

    ListPreference cardBack = (ListPreference) getPreference( "card_back");
    cardBack.setSummary( cardBack.getEntry());
    
    ListPreference cardFace = (ListPreference) getPreference( "card_face");
    cardFace.setSummary( cardFace.getEntry());

    ListPreference scoreImage = (ListPreference) getPreference( "score_image");
    scoreImage.setSummary( scoreImage.getEntry());

    ListPreference graphicsQuality = (ListPreference) getPreference( "graphics_quality");
    graphicsQuality.setSummary( graphicsQuality.getEntry());

    // Display.

    CheckBoxPreference save = (CheckBoxPreference) getPreference( "save");
    if (save.isChecked()) {
      save.setSummary( getStringById( R.string.p_save_enable));
    } else {
      save.setSummary( getStringById( R.string.p_save_disable));
    }

    ListPreference screenOrientation = (ListPreference) getPreference( "screen_orientation");
    screenOrientation.setSummary( screenOrientation.getEntry());
    
    ListPreference screenSize = (ListPreference) getPreference( "screen_size");
    screenSize.setSummary( screenSize.getEntry());

    CheckBoxPreference sound = (CheckBoxPreference) getPreference( "sound");
    if (sound.isChecked()) {
      sound.setSummary( getStringById( R.string.p_sound_enable));
    } else {
      sound.setSummary( getStringById( R.string.p_sound_disable));
    }

    EditTextPreference soundVolume = (EditTextPreference) getPreference( "sound_volume");
    soundVolume.setSummary( soundVolume.getText() + "%");

    PreferenceScreen preSound = (PreferenceScreen) getPreference( "pre_sound");
    // The nested sound screen mirrors the checkbox's on/off wording.
    if (sound.isChecked()) {
      preSound.setSummary( getStringById( R.string.p_sound_enable));
    } else {
      preSound.setSummary( getStringById( R.string.p_sound_disable));
    }
    ((BaseAdapter) preSound.getRootAdapter()).notifyDataSetChanged();

    // Volume is editable only while sound is on.
    setSound( sound.isChecked());

    CheckBoxPreference titleBar = (CheckBoxPreference) getPreference( "title_bar");
    if (titleBar.isChecked()) {
      titleBar.setSummary( getStringById( R.string.p_title_bar_enable));
    } else {
      titleBar.setSummary( getStringById( R.string.p_title_bar_disable));
    }

    ListPreference theme = (ListPreference) getPreference( "theme");
    theme.setSummary( theme.getEntry());

    PreferenceScreen preDisplay = (PreferenceScreen) getPreference( "pre_display");
    preDisplay.setSummary( theme.getEntry());
    ((BaseAdapter) preDisplay.getRootAdapter()).notifyDataSetChanged();

    CheckBoxPreference fullScreen = (CheckBoxPreference) getPreference( "full_screen");
    if (fullScreen.isChecked()) {
      fullScreen.setSummary( getStringById( R.string.p_full_screen_enable));
    } else {
      fullScreen.setSummary( getStringById( R.string.p_full_screen_disable));
    }

    ListPreference zoom = (ListPreference) getPreference( "zoom");
    zoom.setSummary( zoom.getEntry());

    EditTextPreference zoomWidth = (EditTextPreference) getPreference( "zoom_width");
    zoomWidth.setSummary( zoomWidth.getText() + "%");
    
    EditTextPreference zoomHeight = (EditTextPreference) getPreference( "zoom_height");
    zoomHeight.setSummary( zoomHeight.getText() + "%");
    
    CheckBoxPreference zoomStretch = (CheckBoxPreference) getPreference( "zoom_stretch");
    if (zoomStretch.isChecked()) {
      zoomStretch.setSummary( getStringById( R.string.p_zoom_stretch_enable));
    } else {
      zoomStretch.setSummary( getStringById( R.string.p_zoom_stretch_disable));
    }

    PreferenceScreen preZoom = (PreferenceScreen) getPreference( "pre_zoom");
    preZoom.setSummary( zoom.getEntry());
    ((BaseAdapter) preZoom.getRootAdapter()).notifyDataSetChanged();

    // Re-applies which zoom detail fields are editable for the stored zoom mode.
    setZoom( zoom.getValue());

    // Network.
    CheckBoxPreference turningOn = (CheckBoxPreference) getPreference( "turning_on");
    if (turningOn.isChecked()) {
      turningOn.setSummary( getStringById( R.string.p_turning_on_enable));
    } else {
      turningOn.setSummary( getStringById( R.string.p_turning_on_disable));
    }

    ListPreference discoverable = (ListPreference) getPreference( "discoverable");
    discoverable.setSummary( discoverable.getEntry());

    EditTextPreference port = (EditTextPreference) getPreference( "port");
    port.setSummary( port.getText());
    
    EditTextPreference onlineName = (EditTextPreference) getPreference( "online_name");
    onlineName.setSummary( onlineName.getText());

    // Other.
    ListPreference language = (ListPreference) getPreference( "language");
    language.setSummary( language.getEntry());

    // Shows the date of the most recent saved log, or nothing when there is none.
    String str_last_saved = getLogTextString();
    PreferenceScreen log = (PreferenceScreen) getPreference( "log");
    log.setSummary( str_last_saved);

    EditTextPreference logSize = (EditTextPreference) getPreference( "log_size");
    logSize.setSummary( logSize.getText());

    // Played and won counts cover only the current opponent and AI level combination, not all
    // types together.
    int gameTypeID = getGameTypeIDForStats();
    String playedinfo = String.valueOf( stats.getTotal( gameTypeID));
    String wonInfo = String.valueOf( stats.getWins( gameTypeID));

    PreferenceScreen gamesPlayed = (PreferenceScreen) getPreference( "games_played");
    gamesPlayed.setSummary( playedinfo);
    PreferenceScreen gamesWon = (PreferenceScreen) getPreference( "games_won");
    // Summary reads "wins (rate%)", for example "3 (75%)".
    gamesWon.setSummary( wonInfo + " (" + stats.getWinsRate( gameTypeID) + "%)");

    // Redraw.
    getListView().invalidateViews();
  }

  /**
   * Builds the nested button screen summary from the position and size lists.
   */
  String getSummaryButton(ListPreference position, ListPreference size) {
    // When buttons are disabled the size is irrelevant, so only the position label is returned.
    // Otherwise the two labels are joined by the localized delimiter.
    if (Integer.parseInt( position.getValue()) == GameSettings.BUTTON_POSITION_DISABLE) {
      return (String) position.getEntry();
    } else {
      final String delimiter = getStringById( R.string.str_summary_delimiter);
      return position.getEntry() + delimiter + size.getEntry();
    }
  }

  /**
   * Maps the stored opponent and AI level, with resource defaults, to the statistics game type ID
   * used for summaries and the played dialog.
   */
  int getGameTypeIDForStats() {
    int key = R.string.pd_opponent;
    int type = getIntegerPreference( "opponent", key);

    key = R.string.pd_ai_level;
    int level = getIntegerPreference( "ai_level", key);

    int gameType = stats.getGameTypeID( type, level);

    return gameType;
  }

  /**
   * Runs in two roles: as the list's change listener, where the stored value is still the old one,
   * and from setSummary, where newValue equals it. The preset rate is written only on a real
   * change. Example: medium to fast writes "50" and disables the field. Choosing custom keeps the
   * current rate and enables it.
   */
  boolean setAnimation(String newValue) {
    int nValue = Integer.parseInt( newValue);

    EditTextPreference animationRate = (EditTextPreference) getPreference( "animation_rate");
    EditTextPreference animationMessage = (EditTextPreference) getPreference( "animation_message");
    EditTextPreference animationTrick = (EditTextPreference) getPreference( "animation_trick");
    
    // Only processing when changing the settings.
    String animation = "animation";
    ListPreference animation_p = (ListPreference) getPreference( animation);
    int before = Integer.parseInt( animation_p.getValue());
    // setText persists the rate, which fires the shared-preference listener and reruns setSummary
    // while the list still holds its old value. That inner setAnimation call sees no change and
    // writes nothing further.
    if (nValue != before) {
      // Preset rates: very slow 150, slow 125, medium 100, fast 50, very fast 25, disabled 0.
      if (newValue.equals( String.valueOf( GameSettings.ANIMATION_VERY_SLOW))) {
        animationRate.setText( String.valueOf( 150));
      } else if (newValue.equals( String.valueOf( GameSettings.ANIMATION_SLOW))) {
        animationRate.setText( String.valueOf( 125));
      } else if (newValue.equals( String.valueOf( GameSettings.ANIMATION_MEDIUM))) {
        animationRate.setText( String.valueOf( 100));
      } else if (newValue.equals( String.valueOf( GameSettings.ANIMATION_FAST))) {
        animationRate.setText( String.valueOf( 50));
      } else if (newValue.equals( String.valueOf( GameSettings.ANIMATION_VERY_FAST))) {
        animationRate.setText( String.valueOf( 25));
      } else if (newValue.equals( String.valueOf( GameSettings.ANIMATION_DISABLE))) {
        animationRate.setText( String.valueOf( 0));
      } else if (newValue.equals( String.valueOf( GameSettings.ANIMATION_CUSTOM))) {
        
      }
    }

    // The rate is editable only for the user-defined setting.
    if (newValue.equals( String.valueOf( GameSettings.ANIMATION_CUSTOM))) {
      // The enabled state is set on every call, after any nested setSummary run, so it always ends
      // up matching newValue.
      animationRate.setEnabled( true);
    } else {
      animationRate.setEnabled( false);
    }

    return true;
  }

  /**
   * Three cases by value. Values at or above BACKGROUND_IMAGE1 are images, and the RGB fields are
   * disabled. Custom enables them. Any other value is a preset color whose components are written
   * only on a real change, with the fields left disabled.
   */
  boolean setBackgroundColor(String newValue) {
    int nValue = Integer.parseInt( newValue);

    EditTextPreference colorRed = (EditTextPreference) getPreference( "bg_color_red");
    EditTextPreference colorGreen = (EditTextPreference) getPreference( "bg_color_green");
    EditTextPreference colorBlue = (EditTextPreference) getPreference( "bg_color_blue");

    // This check runs first, so any value at or above BACKGROUND_IMAGE1 is handled as an image
    // before the custom test.
    if (nValue >= GameSettings.BACKGROUND_IMAGE1) {
      colorRed.setEnabled( false);
      colorGreen.setEnabled( false);
      colorBlue.setEnabled( false);
    } else if (nValue == GameSettings.BACKGROUND_CUSTOM) {
      // Only custom lets the user type RGB values; the range validators then apply to each one.
      colorRed.setEnabled( true);
      colorGreen.setEnabled( true);
      colorBlue.setEnabled( true);
    } else {
      // Only processing when changing the settings.
      String background = "background";
      ListPreference background_p = (ListPreference) getPreference( background);
      int before = Integer.parseInt( background_p.getValue());
      // Skipped when called from setSummary with the stored value, so a user's earlier values are
      // not overwritten on every refresh.
      if (nValue != before) {
        int theColorRed = BackgroundColor.getRed( nValue);
        int theColorGreen = BackgroundColor.getGreen( nValue);
        int theColorBlue = BackgroundColor.getBlue( nValue);
        colorRed.setText( String.valueOf( theColorRed));
        colorGreen.setText( String.valueOf( theColorGreen));
        colorBlue.setText( String.valueOf( theColorBlue));
      }

      colorRed.setEnabled( false);
      colorGreen.setEnabled( false);
      colorBlue.setEnabled( false);
    }
    return true;
  }

  /**
   * Button size and image are editable only while the position is something other than disabled.
   * It always returns true.
   */
  boolean setButton(String newValue) {
    ListPreference buttonSize = (ListPreference) getPreference( "button_size");
    ListPreference buttonImage = (ListPreference) getPreference( "button_image");
    if (newValue.equals( String.valueOf( GameSettings.BUTTON_POSITION_DISABLE))) {
      buttonSize.setEnabled( false);
      buttonImage.setEnabled( false);
    } else {
      buttonSize.setEnabled( true);
      buttonImage.setEnabled( true);
    }

    return true;
  }

  /**
   * Enables the volume field only while the sound checkbox is on. It always returns true.
   */
  boolean setSound(boolean newValue) {
    EditTextPreference soundVolume = (EditTextPreference) getPreference( "sound_volume");

    if (newValue) {
      soundVolume.setEnabled( true);
    } else {
      soundVolume.setEnabled( false);
    }

    return true;
  }
  
  /**
   * Disabled, stretch 1 and stretch 2 lock the width, height and stretch fields. Custom unlocks
   * them. Any other value leaves their enabled state as it was.
   */
  boolean setZoom(String newValue) {
    EditTextPreference zoomWidth = (EditTextPreference) getPreference( "zoom_width");
    EditTextPreference zoomHeight = (EditTextPreference) getPreference( "zoom_height");
    CheckBoxPreference zoomStretch = (CheckBoxPreference) getPreference( "zoom_stretch");

    final String unable_value = String.valueOf( GameSettings.ZOOM_DISABLE);
    final String unable_value2 = String.valueOf( GameSettings.ZOOM_STRETCH1);
    final String unable_value3 = String.valueOf( GameSettings.ZOOM_STRETCH2);
    final String enable_value = String.valueOf( GameSettings.ZOOM_CUSTOM);
    
    if (newValue.equals( unable_value)
    || newValue.equals( unable_value2)
    || newValue.equals( unable_value3)) {
      zoomWidth.setEnabled( false);
      zoomHeight.setEnabled( false);
      zoomStretch.setEnabled( false);
    } else if (newValue.equals( enable_value)) {
      zoomWidth.setEnabled( true);
      zoomHeight.setEnabled( true);
      zoomStretch.setEnabled( true);
    }
    
    return true;
  }

  /**
   * Shared validator. A blank value, empty or all spaces, is always refused. With checkInteger the
   * text must also parse as an int with no leading zero, be non-negative, and be non-zero unless
   * vZero allows it. Examples: "12" passes, "07" fails, "-3" fails, "0" passes only with vZero,
   * and " 12" fails to parse.
   */
  boolean changeValue(Preference preference, Object newValue, boolean checkInteger, boolean vZero) {
    String value = newValue.toString();
    if ((value != null) && !value.trim().equals( "")) {
      // Check whether or not the entered value is numeric.
      if (checkInteger) {
        try {
          // Reject values with a leading zero.
          if (value.length() >= 2 && value.startsWith( "0")) {
            // A lone "0" is allowed through this test; "00" or "05" is refused before parsing.
            return false;
          }

          // Text outside the int range, or with spaces or letters, throws here and is refused in
          // the catch below.
          int nValue = Integer.parseInt( value);

          // Reject negative values.
          if (nValue < 0) {
            // Negative numbers are always refused, whatever vZero says.
            return false;
          }
          
          // vZero decides whether zero counts as valid for this field.
          if (!vZero && nValue == 0) {
            return false;
          }
        } catch (NumberFormatException e) {
          // Any parse failure counts as invalid input rather than an error.
          return false;
        }
      }
      return true;
    }

    // Reached only for blank input.
    return false;
  }

  /**
   * Validates a number against inclusive bounds read from string resources. The leading-zero and
   * parse rules match changeValue, but the sign is not checked on its own; only the minimum bound
   * limits negatives. With bounds 10 and 200, "5" and "201" fail while "10" and "200" pass.
   */
  boolean changeValueRange(Preference preference, Object newValue, int minID, int maxID) {
    String value = newValue.toString();
    if ((value != null) && !value.trim().equals( "")) {
      // Reject values with a leading zero.
      if (value.length() >= 2 && value.startsWith( "0")) {
        // Rejects forms like "05" before parsing, so each stored number has one spelling.
        return false;
      }
      // As in changeValue, a value that is not an int is rejected.
      int nValue;
      // Text that does not parse as an int, including values beyond the int range, is refused
      // here.
      try {
        nValue = Integer.parseInt( value);
      } catch (NumberFormatException e) {
        return false;
      }

      // The bound resources must hold integer text, or parseInt throws here.
      String strMinValue = getStringById( minID);
      int nMinValue = Integer.parseInt( strMinValue);
      // The minimum is inclusive: a value equal to it passes.
      if (nMinValue > nValue) {
        return false;
      }

      String strMaxValue = getStringById( maxID);
      int nMaxValue = Integer.parseInt( strMaxValue);
      // The maximum is inclusive as well.
      if (nMaxValue < nValue) {
        return false;
      }

      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Writes the resource default into each listed preference. These programmatic setters persist
   * straight away without calling the change validators, and each write fires the
   * shared-preference listener, so summaries refresh once per write. Language, the game log and
   * the statistics are not touched.
   */
  void resetSettings() {
    // Game option settings.
    ((ListPreference) getPreference( "opponent")
      ).setValue( getStringById( R.string.pd_opponent));
    ((ListPreference) getPreference( "ai_level")
      ).setValue( getStringById( R.string.pd_ai_level));
    ((EditTextPreference) getPreference( "player_name")
      ).setText( getStringById( R.string.pd_player_name));
    ((EditTextPreference) getPreference( "ai_name")
      ).setText( getStringById( R.string.pd_ai_name));
    ((CheckBoxPreference) getPreference( "showing_names")
      ).setChecked( getBooleanById( R.string.pd_showing_names));
    ((EditTextPreference) getPreference( "player_name_size")
      ).setText( getStringById( R.string.pd_player_name_size));
    ((EditTextPreference) getPreference( "target_game_points")
      ).setText( getStringById( R.string.pd_target_game_points));
    ((ListPreference) getPreference( "extra_game_points")
      ).setValue( getStringById( R.string.pd_extra_game_points));
    ((CheckBoxPreference) getPreference( "score")
      ).setChecked( getBooleanById( R.string.pd_score));
    ((CheckBoxPreference) getPreference( "auto_draw")
      ).setChecked( getBooleanById( R.string.pd_auto_draw));
    ((CheckBoxPreference) getPreference( "auto_meld")
      ).setChecked( getBooleanById( R.string.pd_auto_meld));
    ((CheckBoxPreference) getPreference( "face_down")
      ).setChecked( getBooleanById( R.string.pd_face_down));
    ((ListPreference) getPreference( "sort")
      ).setValue( getStringById( R.string.pd_sort));

    ((ListPreference) getPreference( "animation")
      ).setValue( getStringById( R.string.pd_animation));
    ((EditTextPreference) getPreference( "animation_rate")
      ).setText( getStringById( R.string.pd_animation_rate));
    ((EditTextPreference) getPreference( "animation_cut")
      ).setText( getStringById( R.string.pd_animation_cut));
    ((EditTextPreference) getPreference( "animation_message")
      ).setText( getStringById( R.string.pd_animation_message));
    ((EditTextPreference) getPreference( "animation_trick")
      ).setText( getStringById( R.string.pd_animation_trick));
    ((EditTextPreference) getPreference( "frame_rate")
      ).setText( getStringById( R.string.pd_frame_rate));

    ((ListPreference) getPreference( "button_position")
      ).setValue( getStringById( R.string.pd_button_position));
    ((ListPreference) getPreference( "button_size")
      ).setValue( getStringById( R.string.pd_button_size));
    ((ListPreference) getPreference( "button_image")
      ).setValue( getStringById( R.string.pd_button_image));
    ((CheckBoxPreference) getPreference( "confirm")
      ).setChecked( getBooleanById( R.string.pd_confirm));
      ((ListPreference) getPreference( "control")
        ).setValue( getStringById( R.string.pd_control));

    // Graphics settings.
    ((ListPreference) getPreference( "background")
      ).setValue( getStringById( R.string.pd_background));
    ((EditTextPreference) getPreference( "bg_color_red")
      ).setText( getStringById( R.string.pd_bg_color_red));
    ((EditTextPreference) getPreference( "bg_color_green")
      ).setText( getStringById( R.string.pd_bg_color_green));
    ((EditTextPreference) getPreference( "bg_color_blue")
      ).setText( getStringById( R.string.pd_bg_color_blue));
    ((ListPreference) getPreference( "card_back")
      ).setValue( getStringById( R.string.pd_card_back));
    ((ListPreference) getPreference( "card_face")
      ).setValue( getStringById( R.string.pd_card_face));
    ((ListPreference) getPreference( "score_image")
      ).setValue( getStringById( R.string.pd_score_image));
    ((ListPreference) getPreference( "graphics_quality")
      ).setValue( getStringById( R.string.pd_graphics_quality));

    // Display settings.
    ((CheckBoxPreference) getPreference( "save")
      ).setChecked( getBooleanById( R.string.pd_save));
    ((ListPreference) getPreference( "screen_orientation")
      ).setValue( getStringById( R.string.pd_screen_orientation));
    ((ListPreference) getPreference( "screen_size")
      ).setValue( getStringById( R.string.pd_screen_size));
    ((CheckBoxPreference) getPreference( "sound")
      ).setChecked( getBooleanById( R.string.pd_sound));
    ((EditTextPreference) getPreference( "sound_volume")
      ).setText( getStringById( R.string.pd_sound_volume));
    ((CheckBoxPreference) getPreference( "title_bar")
      ).setChecked( getBooleanById( R.string.pd_title_bar));
    ((ListPreference) getPreference( "theme")
      ).setValue( getStringById( R.string.pd_theme));

    // Fullscreen settings.
    ((CheckBoxPreference) getPreference( "full_screen")
      ).setChecked( getBooleanById( R.string.pd_full_screen));
    ((ListPreference) getPreference( "zoom")
      ).setValue( getStringById( R.string.pd_zoom));
    ((EditTextPreference) getPreference( "zoom_width")
      ).setText( getStringById( R.string.pd_zoom_width));
    ((EditTextPreference) getPreference( "zoom_height")
      ).setText( getStringById( R.string.pd_zoom_height));
    ((CheckBoxPreference) getPreference( "zoom_stretch")
      ).setChecked( getBooleanById( R.string.pd_zoom_stretch));

    // Network settings.
    ((CheckBoxPreference) getPreference( "turning_on")
      ).setChecked( getBooleanById( R.string.pd_turning_on));
    ((ListPreference) getPreference( "discoverable")
      ).setValue( getStringById( R.string.pd_discoverable));
    ((EditTextPreference) getPreference( "port")
      ).setText( getStringById( R.string.pd_port));
    ((EditTextPreference) getPreference( "online_name")
      ).setText( getStringById( R.string.pd_online_name));

    ((EditTextPreference) getPreference( "log_size")
      ).setText( getStringById( R.string.pd_log_size));
  }

  /**
   * Values are stored as strings, so the stored or default text is parsed. Non-numeric text throws
   * NumberFormatException.
   */
  int getIntegerPreference(String subjectName, int defaultID) {
    Resources res = getResources();
    String defaultValue = res.getString( defaultID);
    return Integer.parseInt( PreferenceManager.getDefaultSharedPreferences( this).getString(
      subjectName, defaultValue));
  }

  /**
   * Single lookup used throughout. findPreference returns null for an unknown key, and callers
   * cast and dereference the result directly, so every key used here must exist in the preference
   * XML.
   */
  Preference getPreference(String key) {
    // The newer path depends on the fragment committed in onCreate being present under
    // android.R.id.content.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      return ( (MyPreferenceFragment) getFragmentManager().findFragmentById(
        android.R.id.content)).findPreference( key);
    } else {
      // The older path looks in the activity's own preference screen, which exists only after
      // onCreate's addPreferencesFromResource.
      return getPreferenceScreen().findPreference( key);
    }
  }

  /**
   * Resolves against the current Resources, so the result follows any locale set by setLanguage.
   */
  String getStringById(int id) {
    return getResources().getString( id);
  }
  
  /**
   * Boolean.parseBoolean yields true only for "true" in any letter case; any other resource text
   * counts as false.
   */
  boolean getBooleanById(int id) {
    return Boolean.parseBoolean( getResources().getString( id));
  }

  /**
   * Hosts the preference XML on Honeycomb and above, and forwards changes and clicks to the owning
   * Preferences activity, which holds all the logic. Being static, it has no implicit link to the
   * activity; that link is the pref field.
   */
  public static class MyPreferenceFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Owning activity, set by setPreferences before the fragment is committed. It stays null if
     * the fragment is created some other way.
     */
    Preferences pref;

    public void setPreferences(Preferences preferences) {
      pref = preferences;
    }

    /**
     * Inflates the same XML as the older path, so both API levels show identical keys.
     */
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate( savedInstanceState);
      setRetainInstance( true); // Retain the fragment across activity re-creation.

      addPreferencesFromResource( R.xml.preferences);
    }

    /**
     * Runs after onCreate has inflated the preferences, so the activity's getPreference calls can
     * find them.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated( savedInstanceState);
      if (pref == null) {
        // Not attached to a Preferences activity.
        return;
      }

      // Set event listener.
      pref.setEventListener();

      // Set summary.
      pref.setSummary();
    }

    /**
     * Any change, from the user or from code, recomputes every summary through the activity.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      pref.setSummary();
    }

    /**
     * Returns the activity's result, which is always true.
     */
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
      return pref.setPreferenceClickEvent( preference);
    }

    /**
     * Registers for changes while visible and refreshes the summaries, so values changed while the
     * screen was away show correctly.
     */
    public void onResume() {
      super.onResume();
      getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener( this);
      pref.setSummary();
    }

    /**
     * Unregisters what onResume registered, keeping registration limited to the visible period.
     */
    public void onPause() {
      super.onPause();
      getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener( this);
    }

    /**
     * Only calls the superclass; no extra state is saved.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState( savedInstanceState);
    }
  }
}

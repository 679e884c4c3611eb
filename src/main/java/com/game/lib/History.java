/*
 * Keeps three mode scores, a nickname and several int flags in one app-private SharedPreferences
 * file named "record", each under its own key. Every writer stores its value with commit(). Every
 * reader supplies a default when the key is absent: 0 for the scores and the notice flag, 1 for
 * the music and leaderboard flags, and null for the nickname. The score methods also log through
 * the project's Log wrapper, which prints only when its debug switch is on. Each call opens the
 * file again by name, so all methods share the same stored values.
 */
package com.game.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class History {
	//常量标识
	/** 记录的名字 */
	private final static String CONSTANCE_XML_NAME      = "record";  
	/** 标示符，分数 */
	private final static String CONSTANCE_FLAG_SCORE    = "score";
	/** 标示符，分数 */
	private final static String CONSTANCE_FLAG_ClASSIC_SCORE = "score_classic";
	/**
	 * All keys live in the same file, so a new key must differ from every key here or it will
	 * replace that entry.
	 */
	private final static String CONSTANCE_FLAG_SMASH_SCORE = "score_smash";
	/** 标示符，昵称 */
	private final static String CONSTANCE_FLAG_NICKNAME = "nickname";
	/** 标示符，提示 */
	private final static String CONSTANT_FLAG_SHOWNOTICE = "shownotice";
	/** 标示符,提示榜单规则*/
	private final static String CONSTANT_FLAG_SHOWLEADER = "showleader";
	/** 标示符,是否关闭bgm*/
	private final static String CONSTANCE_FLAG_PLAYMUSIC = "playmusic";
	/** 标示符,榜单*/
	private final static String CONSTANCE_FLAG_LEADERBOARD = "leaderboard";
	
	/**
	 * 写入游戏Smash分数
	 * @param context
	 * @param score
	 */
	public static void writeSmashModeScore(Context context, int score)      
	{    
		// MODE_PRIVATE limits the file to this app, and the same file name is used in every
		// method, so all values share one store.
		SharedPreferences mSharedPreferences = context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
		// commit() writes synchronously, so a read made right after this call sees the new score.
		mSharedPreferences.edit().putInt(CONSTANCE_FLAG_SMASH_SCORE, score).commit(); 

		Log.e("GAMELOG", "writeTimeModeScore=" + score);
	}          

    /**
     * 返回游戏Smash分数
     * @param context
     * @return
     */
	public static int getSmashModeScore(Context context) 
	{   
		SharedPreferences mSharedPreferences = context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
		// Returns 0 when no smash score has been stored yet, for example on first launch, so
		// callers get a zero best score rather than an error.
		int score = mSharedPreferences.getInt(CONSTANCE_FLAG_SMASH_SCORE, 0); 

		Log.e("GAMELOG", "getTimeModeScore=" + score);
		return score;
	} 
		
	/**
	 * 写入游戏分数
	 * @param context
	 * @param score
	 */
	public static void writeTimeModeScore(Context context, int score) 
	{  
		SharedPreferences mSharedPreferences = context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
		// Time mode uses the plain "score" key, while classic and smash use suffixed keys;
		// changing this key would orphan scores already saved under it.
		mSharedPreferences.edit().putInt(CONSTANCE_FLAG_SCORE, score).commit(); 

		Log.e("GAMELOG", "writeTimeModeScore=" + score);
	}          

	/**
	 * 返回游戏分数
	 * @param context
	 * @return
	 */
	public static int getTimeModeScore(Context context)   
	{ 
		SharedPreferences mSharedPreferences = context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
		int score = mSharedPreferences.getInt(CONSTANCE_FLAG_SCORE, 0); 

		Log.e("GAMELOG", "getTimeModeScore=" + score);
		return score;
	} 

    /**
     * 写入游戏classic分数
     * @param context
     * @param score
     */
    public static void writeClassicModeScore(Context context, int score) 
    {  
    	SharedPreferences mSharedPreferences = context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
    	// The key is "score_classic" even though the constant's name has a capital L inside it.
    	mSharedPreferences.edit().putInt(CONSTANCE_FLAG_ClASSIC_SCORE, score).commit(); 
		
    	Log.e("GAMELOG", "writeClassicModeScore=" + score);
    }          

    /**
     * 返回游戏classic分数
     * @param context
     * @return
     */
    public static int getClassicModeScore(Context context) 
    {   
		SharedPreferences mSharedPreferences = context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
		int score = mSharedPreferences.getInt(CONSTANCE_FLAG_ClASSIC_SCORE, 0); 

		Log.e("GAMELOG", "getClassicModeScore=" + score);
    	return score;
	} 

    
    /**
     * 写入提示标志
     * @param context
     * @param noticeFlag
     */
    public static void writeNotice(Context context, int  noticeFlag)      
    {    
        SharedPreferences mSharedPreferences =   
                context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
        mSharedPreferences.edit().putInt(CONSTANT_FLAG_SHOWNOTICE, noticeFlag).commit(); 
    }          
    /**
     * 返回提示标志
     * @param context
     * @return
     */
    public static int getNotice(Context context) 
    {   
        SharedPreferences mSharedPreferences =   
                context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
        // Defaults to 0 when unset, while the music and leaderboard flags default to 1.
        return mSharedPreferences.getInt(CONSTANT_FLAG_SHOWNOTICE, 0);
    }  
    
    /**保存用户输入的昵称
     * 
     * */
    public static void writeNickName (Context context,String strNickName)
    {
    	SharedPreferences mSharedPreferences =   
                context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
        // Passing null to putString removes the key, so getNickName then returns null again.
        mSharedPreferences.edit().putString(CONSTANCE_FLAG_NICKNAME, strNickName).commit(); 
    }
    public static String getNickName (Context context)
    {
    	 SharedPreferences mSharedPreferences =   
                 context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
    	 // Returns null until a nickname has been written, so callers must handle null.
    	 return mSharedPreferences.getString(CONSTANCE_FLAG_NICKNAME, null);
    }
    
    //写入是否开启音乐
   	public static void writePlayMusic (Context context, int playMusic)
   	{
   		SharedPreferences mSharedPreferences =   
                   context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
           // The setting is stored as an int and not a boolean; getPlayMusic reads it back with 1
           // as the default.
           mSharedPreferences.edit().putInt(CONSTANCE_FLAG_PLAYMUSIC, playMusic).commit(); 
   	}
   	//返回是否开启音乐
   	public static int getPlayMusic (Context context)
   	{
   		 SharedPreferences mSharedPreferences =   
                   context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
        	 // The default of 1 applies on a fresh install, until writePlayMusic stores another
        	 // value.
        	 return mSharedPreferences.getInt(CONSTANCE_FLAG_PLAYMUSIC, 1); 
   	}
 //写入是否显示榜单规则
   	public static void writeLeaderflag (Context context, int showleaderflag)
   	{
   		SharedPreferences mSharedPreferences =   
                   context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
           mSharedPreferences.edit().putInt(CONSTANT_FLAG_SHOWLEADER, showleaderflag).commit(); 
   	}
   	//返回是否显示榜单规则
   	public static int getLeaderflag (Context context)
   	{
   		 SharedPreferences mSharedPreferences =   
                   context.getSharedPreferences(CONSTANCE_XML_NAME, Context.MODE_PRIVATE);  
        	 // Like the music flag, this reads 1 until writeLeaderflag stores a value.
        	 return mSharedPreferences.getInt(CONSTANT_FLAG_SHOWLEADER, 1); 
   	}
   
 
}

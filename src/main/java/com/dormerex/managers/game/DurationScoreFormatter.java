package com.dormerex.managers.game;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;

/**
 * Represents a formatter of scores that represent duration seconds.<br />
 * For example,<br />
 * 0=0:00:00<br />
 * 5=0:00:05<br />
 * 70=0:01:10<br />
 * 10000=2:46:40.<br />
 */
@SdkExportModules(value = { SdkModule.Leaderboard, SdkModule.Challenge })
public class DurationScoreFormatter extends AbstractDurationFormatter {

  
  @Override
  public String formatScore(long score) {
    
    // Each unit is taken from what is left over. For example, 10000 gives 2 hours, then 46 minutes
    // from 2800, then 40 seconds.
    long hours = score / (60 * 60);
    
    long min = (score - hours * 60 * 60)/60;
    
    long second = score -hours * 60 * 60 - min * 60;
    
    
    return String.format("%,d:%02d:%02d", hours, min, second);
    
   
  }

}

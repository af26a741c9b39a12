/*
 * A click counter that, from the eighth click on, turns on TLog logging, stores that choice under
 * sp_log_toggle and shows a toast.
 */
package net.garrimex.ui.helper;

import android.view.View;

import net.garrimex.config.GarriMexContext;
import net.garrimex.utils.SpUtil;
import net.garrimex.utils.TLog;
import net.garrimex.utils.ToastUtil;

public class BreakReleaseHelper implements View.OnClickListener {
    private int count;

    @Override
    public void onClick(View v) {
        // The first seven clicks are only counted; every click after that repeats the enable step.
        if (count < 7) {
            count++;
            return;
        }

        SpUtil.getInstance().put("sp_log_toggle", true);
        TLog.initLog(true);
        ToastUtil.makeText(GarriMexContext.getInstance().getContext(), "TLog日志已开启", true);
    }
}

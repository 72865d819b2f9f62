package app.worker;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import java.util.Iterator;
import java.util.List;

public final class WorkStateObserver implements Observer {
    @Override
    public final void onChanged(Object value) {
        Iterator iterator = ((List)value).iterator();

        if (iterator.hasNext()) {
            WorkInfo info = (WorkInfo)iterator.next();
            // no state of the first work item calls for an action here
            switch (info.getState()) {
                default:
                    break;
            }
        }

    }

}

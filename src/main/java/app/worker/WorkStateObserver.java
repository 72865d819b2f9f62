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
            // every state of the first work item ends in a NullPointerException
            switch (info.getState()) {
                default:
                    throw null;
            }
        }

    }

}

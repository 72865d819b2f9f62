// Stand-in for the streaming SDK's contract that keeps the current update action (vendor plugin SDK,
// not rebuilt); app.net.PluginUpdateActionProvider implements it.
package protocol;

import android.app.Application;

import com.sytarix.gamesdk.entity.PluginGrayUpdateBean;
import com.sytarix.gamesdk.entity.PluginUpdateAction;
import com.sytarix.gamesdk.entity.PluginVersionBean;

public interface PluginUpdateActionProtocol {

    void updatePluginVersion(PluginVersionBean bean);

    PluginUpdateAction buildUpdateAction(Application application);

    void updateGrayConfig(PluginGrayUpdateBean bean);

    void updateTask(String newTaskId, int oldVersion, int newVersion);
}

package ezlink.example;

import android.content.Context;
import android.os.Looper;

import com.videogo.ezlink.EzLinkManager;
import com.videogo.ezlink.bean.DomainNode;
import com.videogo.ezlink.bean.FeatureConfigInfo;
import com.videogo.ezlink.bean.OtapMessageInfo;
import com.videogo.ezlink.bean.PairDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * What an app does with the library, in order, on the LAN of the native SDK's stand-in:
 * mvn -B test -Dtest=EzLinkExample -Dezlink.verifyCode=CODE
 */
@RunWith(RobolectricTestRunner.class)
public class EzLinkExample {

    // Idles the main looper, where the library hands on its answers, until one has come.
    private static <T> T await(AtomicReference<T> answer) throws InterruptedException {
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answer.get();
    }

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        EzLinkManager manager = EzLinkManager.getInstance();
        System.out.println("startEzlink: " + manager.startEzlink(context, "example-auth-key", "example-phone", "Android"));

        AtomicReference<List<PairDeviceInfo>> found = new AtomicReference<>();
        manager.registerQueryPairDeviceCallBack(found::set);
        manager.queryDevices();
        await(found);
        Thread.sleep(200);  // every device on the LAN answers within this
        shadowOf(Looper.getMainLooper()).idle();
        PairDeviceInfo device = found.get().get(0);
        for (PairDeviceInfo item : found.get()) {
            System.out.println("found: " + item.deviceSerial + " at " + item.deviceIP + " (" + item.deviceModel + ")");
        }

        manager.doPairDevice(device, System.getProperty("ezlink.verifyCode"),
                (resultCode, deviceInfo) -> System.out.println("pairing result: " + resultCode));

        AtomicReference<FeatureConfigInfo> features = new AtomicReference<>();
        manager.queryDeviceFeatureInfo(device.deviceSerial, (resultCode, featureInfo) -> features.set(featureInfo));
        System.out.println("features: " + await(features));

        DomainNode domain = features.get().resourceNodeList.get(0).domainList.get(0);
        OtapMessageInfo cmdMsg = new OtapMessageInfo();
        cmdMsg.deviceSerial = device.deviceSerial;
        cmdMsg.domain = domain.domain;
        cmdMsg.identifier = domain.identifierList.get(0);
        AtomicReference<String> value = new AtomicReference<>();
        manager.sendMsgReadAttr(cmdMsg, (resultCode, msgInfo) -> value.set(resultCode == 0 ? msgInfo.body : "error " + resultCode), 5000);
        System.out.println(cmdMsg.domain + "/" + cmdMsg.identifier + ": " + await(value));

        AtomicReference<Boolean> unpaired = new AtomicReference<>();
        manager.unPairDevice(device.deviceSerial, unpaired::set);
        System.out.println("unpairing result: " + await(unpaired));
        manager.stopEzlink();
    }
}

// Build tool: Jetifier (what Android's Gradle plugin runs for android.enableJetifier=true) rewrites an AAR built against
// the old support library (ARouter's api calls android.support.v4.app.ActivityCompat) to the AndroidX names of the app.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, "latest", null);
        processor.transform(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), true);
    }
}

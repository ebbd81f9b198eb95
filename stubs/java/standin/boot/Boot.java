// Stand-in host part: starts Mixin and the transforming loader in the order Mixin needs, once per JVM.
package standin.boot;

import java.lang.reflect.Method;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Boot {
    public static final String MIXIN_CONFIG = "nightmareutils.mixins.json";

    private Boot() {
    }

    public static synchronized TransformingClassLoader loader() {
        if (MixinService.loader != null) {
            return MixinService.loader;
        }
        TransformingClassLoader loader = new TransformingClassLoader(Boot.class.getClassLoader());
        MixinService.loader = loader;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        if (Boot.class.getClassLoader().getResource(MIXIN_CONFIG) != null) {
            Mixins.addConfiguration(MIXIN_CONFIG);
        }
        loader.setTransformer(MixinService.factory.createTransformer());
        MixinExtrasBootstrap.init();
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to its default phase", e);
        }
        return loader;
    }
}

/*
 * Registers the milestone menu type. IMenuTypeExtension.create passes the extra network buffer to
 * MilestoneMenu::new, so the client menu can read data the server sends when it opens.
 */
package net.pelvanor.milestone.registry;

import java.util.function.Supplier;

import net.pelvanor.milestone.menu.MilestoneMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "milestone");

    public static final Supplier<MenuType<MilestoneMenu>> MILESTONE = MENUS.register(
            "milestone",
            () -> IMenuTypeExtension.create(MilestoneMenu::new)
    );

    private ModMenus() {
    }
}

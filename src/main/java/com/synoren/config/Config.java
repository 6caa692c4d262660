/*
 * Declares the mod's Forge config schema in one static initializer: every setting is defined on
 * the shared BUILDER and the result is then frozen into SPEC. Two sections, teleport_settings and
 * request_settings, are opened and closed with push/pop pairs, so each key is stored under its
 * section's name. Each setting's handle is held in a public static field, and TeleportHandler
 * calls get() on it each time it needs the value rather than keeping a copy.
 */
package com.synoren.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class Config {
    /**
     * Shared builder that every definition below is added to; it only makes sense to define values
     * on it before build() runs at the end of the static block.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;
    
    public static final ForgeConfigSpec.IntValue TELEPORT_DELAY;
    public static final ForgeConfigSpec.IntValue COOLDOWN_TIME;
    public static final ForgeConfigSpec.BooleanValue DAMAGE_CANCELS_TELEPORT;
    public static final ForgeConfigSpec.BooleanValue MOVEMENT_CANCELS_TELEPORT;
    public static final ForgeConfigSpec.BooleanValue ALLOW_CROSS_DIMENSION;
    public static final ForgeConfigSpec.IntValue REQUEST_TIMEOUT;
    public static final ForgeConfigSpec.BooleanValue SHOW_COUNTDOWN_ON_SCREEN;
    public static final ForgeConfigSpec.BooleanValue PLAY_REQUEST_SOUND;
    public static final ForgeConfigSpec.IntValue BACK_TIMEOUT;

    static {
        // Opens the first section; it must be closed by the pop further down, or the
        // request_settings section would end up nested inside this one.
        BUILDER.push("teleport_settings");
        
        // Allowed range is 0 to 60 with a default of 5; a value of 0 makes
        // TeleportHandler.startTeleport teleport at once instead of queueing a pending teleport.
        TELEPORT_DELAY = BUILDER
            .comment("Delay in seconds before teleportation occurs after request is accepted. Set to 0 for instant teleport.")
            .comment("传送请求被接受后的等待秒数。设为0则立即传送。")
            .defineInRange("teleport_delay", 5, 0, 60);
        
        COOLDOWN_TIME = BUILDER
            .comment("Cooldown in seconds between teleport requests. Set to 0 for no cooldown.")
            .comment("传送请求之间的冷却秒数。设为0则无冷却。")
            .defineInRange("cooldown_time", 0, 0, 120);
        
        DAMAGE_CANCELS_TELEPORT = BUILDER
            .comment("Whether taking damage cancels a pending teleport.")
            .comment("受到伤害是否取消待处理的传送。")
            .define("damage_cancels_teleport", true);
        
        // Defaults to false, so a player can walk during the countdown unless this is enabled;
        // TeleportHandler treats more than 1.5 blocks from the start point as moving.
        MOVEMENT_CANCELS_TELEPORT = BUILDER
            .comment("Whether moving cancels a pending teleport.")
            .comment("移动是否取消待处理的传送。")
            .define("movement_cancels_teleport", false);
        
        ALLOW_CROSS_DIMENSION = BUILDER
            .comment("Whether to allow teleportation across dimensions (e.g., Nether, End).")
            .comment("是否允许跨维度传送（如下界、末地）。")
            .define("allow_cross_dimension", true);
        
        SHOW_COUNTDOWN_ON_SCREEN = BUILDER
            .comment("Whether to show countdown message on screen center.")
            .comment("是否在屏幕中央显示倒计时消息。")
            .define("show_countdown_on_screen", true);
        
        // Allowed range is 0 to 300 with a default of 30; a value of 0 makes teleportNow send the
        // no-timeout hint instead of quoting a number of seconds.
        BACK_TIMEOUT = BUILDER
            .comment("Timeout in seconds for /back command. Set to 0 to disable timeout.")
            .comment("/back 命令的有效时间（秒）。设为0则无时间限制。")
            .defineInRange("back_timeout", 30, 0, 300);
        
        BUILDER.pop();

        BUILDER.push("request_settings");
        
        // The minimum of 10 means a request can never be set to expire in under ten seconds; the
        // default is 60.
        REQUEST_TIMEOUT = BUILDER
            .comment("Timeout in seconds for teleport requests before they expire.")
            .comment("传送请求过期时间（秒）。")
            .defineInRange("request_timeout", 60, 10, 300);
        
        PLAY_REQUEST_SOUND = BUILDER
            .comment("Whether to play a notification sound when receiving a teleport request.")
            .comment("收到传送请求时是否播放提示音。")
            .define("play_request_sound", true);
        
        BUILDER.pop();

        // Built only after the last define and the final pop, so SPEC covers every setting
        // declared above.
        SPEC = BUILDER.build();
    }
}

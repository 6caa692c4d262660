/*
 * Runs one shared console whose config is written once in @BeforeAll, advancing real time with
 * "wait" lines in seconds, not ticks. Messages are the English texts, and the buttons run
 * /tpaccept_id and /tpdeny_id rather than Fabric's /tpa accept. Because the cooldown and the back
 * timeout last one second, tests insert waits of just over a second before a player sends again or
 * to let a location expire.
 */
package com.synoren;

import static com.synoren.Console.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Forge edition, started through mods.toml and SynoRenForge with a one-second delay, cooldown
 * and back timeout; each test has players of its own on the one server.
 */
class ForgeEditionTest {
    /**
     * Shared by every test, so each test uses fresh player names to avoid inheriting cooldowns or
     * pending requests.
     */
    private static Console console;

    @BeforeAll
    static void start() throws Exception {
        // movement_cancels_teleport is used by the countdown test, and the ten-second
        // request_timeout is used by requestExpiresAfterRequestTimeout.
        console = Console.forge("forge-run", """
                [teleport_settings]
                teleport_delay = 1
                cooldown_time = 1
                movement_cancels_teleport = true
                back_timeout = 1
                [request_settings]
                request_timeout = 10
                """);
    }

    @Test
    void requestSendsButtonsAndSoundThenCoolsDown() throws Exception {
        List<String> out = console.run("join Al", "join Bo", "move Bo the_nether 10 70 -5", "Al /tpa Al", "Al /tpa Nobody");
        // Joining and moving print nothing, and neither failed attempt starts the cooldown,
        // because the request on the next line goes through at once.
        assertEquals(List.of("[Al] You cannot send a teleport request to yourself.", "[Al] Player not found."), out);

        out = console.run("Al /tpa Bo");
        assertTrue(out.contains("[Al] Teleport request sent to Bo."), out.toString());
        assertTrue(out.contains("[Bo] Al wants to teleport to you."), out.toString());
        // The sound plays at the target's position in the nether, not at the sender's.
        assertTrue(out.contains("[sound] minecraft:entity.experience_orb.pickup at the_nether 10 70 -5"), out.toString());
        assertTrue(button(out, "[Accept]").startsWith("/tpaccept_id "));
        assertTrue(button(out, "[Deny]").startsWith("/tpdeny_id "));

        assertTrue(console.run("Al /tpa Bo").contains("[Al] Please wait 1 seconds before sending another request."));
        // 1.1 seconds is just past the one-second cooldown.
        assertTrue(console.run("wait 1.1", "Al /tpa Bo").contains("[Al] Teleport request sent to Bo."));
    }

    @Test
    void acceptByTpaTpacceptAndButton() throws Exception {
        console.run("join Cy", "join Di", "join Ed", "join Fi");
        assertTrue(console.run("Di /tpaccept").contains("[Di] You have no pending teleport request."));

        // A bare /tpa with a request pending for Di accepts it.
        List<String> out = console.run("Cy /tpa Di", "Di /tpa");
        assertTrue(out.contains("[Di] You accepted the teleport request from Cy."), out.toString());
        assertTrue(out.contains("[Cy] Di accepted your teleport request."), out.toString());
        assertTrue(console.run("Ed /tpa Di", "Di /tpaccept").contains("[Ed] Di accepted your teleport request."));
        String accept = button(console.run("Fi /tpa Di"), "[Accept]");
        assertTrue(console.run("Di " + accept).contains("[Fi] Di accepted your teleport request."));

        // The wait clears Cy's cooldown from the first request; after Cy leaves, accepting reports
        // the sender offline instead of teleporting.
        console.run("wait 1.1", "Cy /tpa Di", "leave Cy");
        assertTrue(console.run("Di /tpaccept").contains("[Di] The player who sent the request is offline."));
    }

    @Test
    void buttonsOfAnOldRequestOrAnotherPlayerDoNothing() throws Exception {
        console.run("join Ka", "join Lu", "join Mo", "join Na");
        String old = button(console.run("Ka /tpa Lu"), "[Accept]");
        String current = button(console.run("Mo /tpa Lu"), "[Accept]");
        // Mo's newer request to Lu makes the button from Ka's earlier request invalid, and Na, who
        // is not the target, cannot use Mo's button either.
        assertTrue(console.run("Lu " + old).contains("[Lu] This teleport request has expired or is no longer valid."));
        assertTrue(console.run("Na " + current).contains("[Na] This teleport request has expired or is no longer valid."));
        assertTrue(console.run("Lu " + current).contains("[Mo] Lu accepted your teleport request."));
    }

    @Test
    void denyByTpdenyAndButton() throws Exception {
        List<String> out = console.run("join Ob", "join Pi", "join Qu", "Ob /tpa Pi", "Pi /tpdeny");
        assertTrue(out.contains("[Pi] You denied the teleport request from Ob."), out.toString());
        assertTrue(out.contains("[Ob] Pi denied your teleport request."), out.toString());
        // A denied request is removed, so a second /tpdeny finds nothing.
        assertTrue(console.run("Pi /tpdeny").contains("[Pi] You have no pending teleport request."));

        String deny = button(console.run("Qu /tpa Pi"), "[Deny]");
        assertTrue(console.run("Pi " + deny).contains("[Qu] Pi denied your teleport request."));
    }

    @Test
    void countdownThenTeleportUnlessMovedHurtOrTargetLeft() throws Exception {
        console.run("join Ra", "join Sa", "join Ta", "join Ub", "join Vi", "join Wo", "move Sa the_nether 10 70 -5");
        List<String> out = console.run("Ra /tpa Sa", "Sa /tpaccept");
        assertTrue(out.contains("[Ra|bar] Teleporting in 1... Don't move!"), out.toString());
        // A running countdown blocks the player from sending another request.
        assertTrue(console.run("Ra /tpa Sa").contains("[Ra] You are already teleporting."));
        out = console.run("wait 1.5", "where Ra");
        assertTrue(out.contains("[Ra] Teleported to Sa."), out.toString());
        assertTrue(out.contains("[Ra] Use /back within 1 seconds to return."), out.toString());
        assertTrue(out.contains("Ra is in the_nether at 10 70 -5 facing 0 0"), out.toString());

        console.run("Ta /tpa Sa", "Sa /tpaccept", "Ub /tpa Sa", "Sa /tpaccept", "Vi /tpa Wo", "Wo /tpaccept");
        // Zero damage prints nothing and does not cancel; only the hurt 2 below cancels Ub.
        assertEquals(List.of(), console.run("hurt Ub 0"));
        // All three cancellations happen within the one-second countdown, before the wait would
        // let the teleports finish.
        out = console.run("move Ta overworld 5 64 0", "hurt Ub 2", "leave Wo", "wait 1.5", "where Ta", "where Ub", "where Vi");
        assertTrue(out.contains("[Ta] Teleport cancelled because you moved."), out.toString());
        assertTrue(out.contains("[Ub] Teleport cancelled because you took damage."), out.toString());
        assertTrue(out.contains("[Vi] Teleport cancelled: the target player went offline."), out.toString());
        assertTrue(out.contains("Ta is in overworld at 5 64 0 facing 0 0"), out.toString());
        assertTrue(out.contains("Ub is in overworld at 0 64 0 facing 0 0"), out.toString());
        assertTrue(out.contains("Vi is in overworld at 0 64 0 facing 0 0"), out.toString());
    }

    @Test
    void backReturnsOnceWithinItsTimeout() throws Exception {
        console.run("join Xe", "join Yo", "move Yo the_end 1 2 3");
        assertTrue(console.run("Xe /back").contains("[Xe] You have no location to return to."));
        // Unlike Fabric's /tpa, /back runs for the console and replies itself; the failure message
        // reaches the console with the [console] prefix.
        assertEquals(List.of("[console] Only players can use this command."), console.run("console /back"));

        // Waiting 1.2 seconds lets the one-second countdown finish, so a return location exists.
        console.run("Xe /tpa Yo", "Yo /tpaccept", "wait 1.2");
        List<String> out = console.run("Xe /back", "where Xe");
        assertTrue(out.contains("[Xe] Returned to your previous location."), out.toString());
        assertTrue(out.contains("Xe is in overworld at 0 64 0 facing 0 0"), out.toString());
        // /back can be used once: the location is gone after use.
        assertTrue(console.run("Xe /back").contains("[Xe] You have no location to return to."));

        console.run("wait 1", "Xe /tpa Yo", "Yo /tpaccept", "wait 1.2");
        // Waiting 1.1 seconds passes the one-second back_timeout, so the stored location has
        // expired.
        assertTrue(console.run("wait 1.1", "Xe /back").contains("[Xe] Your return location has expired."));
    }

    @Test
    void requestExpiresAfterRequestTimeout() throws Exception {
        console.run("join Zed", "join Zoe", "Zed /tpa Zoe", "wait 10.1");
        // Waiting 10.1 seconds passes the ten-second request_timeout; the first accept reports the
        // expiry, after which the request is gone.
        assertTrue(console.run("Zoe /tpaccept").contains("[Zoe] The teleport request has expired."));
        assertTrue(console.run("Zoe /tpaccept").contains("[Zoe] You have no pending teleport request."));
    }
}

/*
 * Drives one shared console with script lines that join, move and remove players, advance server
 * ticks and type commands or chat, then checks the collected output, where a line tagged with a
 * name reached that player. Request timing is counted in ticks: a request turns stale at 1200
 * ticks, and a resolved one is still recognised until about 6000 ticks later. A target can answer
 * with /tpa accept or deny, with or without an id taken from a button, or with a plain chat word.
 */
package com.synoren;

import static com.synoren.Console.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Fabric edition, started through fabric.mod.json and SynoRen.onInitialize; each test has
 * players of its own on the one server.
 */
class FabricEditionTest {
    /**
     * Built once for the class, so players, pending requests and issued ids carry over between
     * tests; this is why every test joins players under names no other test uses.
     */
    private static Console console;

    @BeforeAll
    static void start() throws Exception {
        // The plain constructor writes no config file, unlike Console.forge.
        console = new Console("fabric", Path.of("target", "fabric-run"));
    }

    @Test
    void requestReachesTargetWithButtonsAndPrompt() throws Exception {
        List<String> out = console.run("join Ann", "join Ben", "Ann /tpa Ben");
        assertTrue(out.contains("[Ann] 已向Ben发送传送申请"), out.toString());
        assertTrue(out.contains("[Ben|bar] 收到来自Ann的传送申请，可点击或直接发送同意/拒绝"), out.toString());
        // Only the command prefix is asserted, so the test does not depend on which id the request
        // received.
        assertTrue(button(out, "同意").startsWith("/tpa accept "));
        assertTrue(button(out, "拒绝").startsWith("/tpa deny "));

        assertTrue(console.run("Ann /tpa Ann").contains("[Ann] 不能向自己发送传送申请"));
    }

    @Test
    void acceptTeleportsSenderToTargetsSpotFacingAndDimension() throws Exception {
        console.run("join Cid", "join Dee", "move Dee the_end 5 80 -7");
        // The 90 and 30 set on Dee reappear as "facing 90 30" for Cid after the accept, so the
        // teleport copies the target's facing as well as its position and dimension.
        console.host.server.getPlayerList().getPlayerByName("Dee").m_146922_(90);
        console.host.server.getPlayerList().getPlayerByName("Dee").m_146926_(30);

        List<String> out = console.run("Cid /tpa Dee", "Dee /tpa accept", "where Cid");
        assertTrue(out.contains("[Cid] 对方已同意！即将传送..."), out.toString());
        assertTrue(out.contains("[Dee] 已同意该传送申请"), out.toString());
        assertTrue(out.contains("Cid is in the_end at 5 80 -7 facing 90 30"), out.toString());

        // The 同意 button runs /tpa accept with the request's id; only its target may use it.
        String accept = button(console.run("join Eve", "Eve /tpa Dee"), "同意");
        // Fay is not the request's target, so the id is answered as stale instead of being
        // accepted; an id that was never issued, such as 9999, gets the same reply.
        assertTrue(console.run("join Fay", "Fay " + accept).contains("[Fay] 该条申请已经过时"));
        assertTrue(console.run("Dee /tpa accept 9999").contains("[Dee] 该条申请已经过时"));
        // Neither failed attempt used up the request, so Dee's own click still accepts it.
        out = console.run("Dee " + accept, "where Eve");
        assertTrue(out.contains("[Eve] 对方已同意！即将传送..."), out.toString());
        assertTrue(out.contains("Eve is in the_end at 5 80 -7 facing 90 30"), out.toString());
    }

    @Test
    void denyTellsBothAndMovesNobody() throws Exception {
        // "reject" works as a deny word alongside "deny" (see oneOutgoingRequestAtATime); Gus
        // stays at 0 64 0, where a joined player starts.
        List<String> out = console.run("join Gus", "join Hal", "move Hal the_nether 1 2 3", "Gus /tpa Hal", "Hal /tpa reject", "where Gus");
        assertTrue(out.contains("[Gus] 对方拒绝了你的申请"), out.toString());
        assertTrue(out.contains("[Hal] 已拒绝该传送申请"), out.toString());
        assertTrue(out.contains("Gus is in overworld at 0 64 0 facing 0 0"), out.toString());

        String deny = button(console.run("Gus /tpa Hal"), "拒绝");
        assertTrue(console.run("Hal " + deny).contains("[Gus] 对方拒绝了你的申请"));
    }

    @Test
    void cancelWithdrawsOwnRequest() throws Exception {
        List<String> out = console.run("join Ivy", "join Jay", "Ivy /tpa Jay", "Ivy /tpacancel");
        assertTrue(out.contains("[Ivy] 已取消当前传送申请"), out.toString());
        assertTrue(out.contains("[Jay] Ivy已取消对你的传送申请"), out.toString());
        assertTrue(console.run("Jay /tpa accept").contains("[Jay] 当前没有可处理的传送申请"));
        assertTrue(console.run("Ivy /tpacancel").contains("[Ivy] 当前没有可取消的传送申请"));
    }

    @Test
    void chatRepliesAnswerTheNewestRequestAndStayOutOfChat() throws Exception {
        console.run("join Kim", "join Lou", "join Max", "move Max the_end 9 9 9");
        // With nothing pending, the reply word is broadcast as ordinary chat, so Kim sees it as
        // "<Max> 同意".
        assertTrue(console.run("Max 同意").contains("[Kim] <Max> 同意"), "nothing pending: ordinary chat");

        // Despite the padding and upper case, " YES " counts as an accept and answers Lou's
        // request, the newer of the two, leaving Kim's pending.
        List<String> out = console.run("Kim /tpa Max", "Lou /tpa Max", " Max  YES ", "where Lou");
        assertTrue(out.contains("Lou is in the_end at 9 9 9 facing 0 0"), out.toString());
        assertFalse(out.stream().anyMatch(line -> line.contains("<Max>")), out.toString());

        // "不同意" contains "同意" but is taken as a denial, and it answers Kim's request, the one
        // still open.
        out = console.run("Max 不同意");
        assertTrue(out.contains("[Kim] 对方拒绝了你的申请"), out.toString());
        assertFalse(out.stream().anyMatch(line -> line.contains("<Max>")), out.toString());
    }

    @Test
    void unansweredRequestTurnsStaleAndResolvedOnesArePruned() throws Exception {
        String accept = button(console.run("join Ned", "join Oda", "Ned /tpa Oda"), "同意");
        // 1220 ticks passes the 1200-tick lifetime, so both sides are told and the button
        // afterwards reports the request as stale.
        List<String> out = console.run("tick 1220");
        assertTrue(out.contains("[Ned] 你发送给Oda的传送申请已过时"), out.toString());
        assertTrue(out.contains("[Oda] Ned发送给你的传送申请已过时"), out.toString());
        assertTrue(console.run("Oda " + accept).contains("[Oda] 该条申请已经过时"));

        accept = button(console.run("Ned /tpa Oda"), "同意");
        console.run("Oda " + accept);
        // An id that was already accepted reports "已经处理" until it is pruned; 6020 further ticks
        // take it past 6000, after which it reads as stale, like an unknown id.
        assertTrue(console.run("Oda " + accept).contains("[Oda] 该条申请已经处理"));
        console.run("tick 6020");
        assertTrue(console.run("Oda " + accept).contains("[Oda] 该条申请已经过时"), "pruned after 6000 ticks");
    }

    @Test
    void requestTimesOutAtExactly1200Ticks() throws Exception {
        console.run("join Pam", "join Quy", "Pam /tpa Quy", "tick 1199");
        assertTrue(console.run("Quy /tpa accept").contains("[Pam] 对方已同意！即将传送..."));

        // The tick count reaching exactly 1200 is enough: the stale request no longer occupies
        // Pam's single outgoing slot.
        console.run("Pam /tpa Quy", "tick 1200");
        assertTrue(console.run("Pam /tpa Quy").contains("[Pam] 已向Quy发送传送申请"), "the stale request frees the slot");
    }

    @Test
    void oneOutgoingRequestAtATime() throws Exception {
        console.run("join Ray", "join Sue", "join Tom", "Ray /tpa Sue");
        assertTrue(console.run("Ray /tpa Tom").contains("[Ray] 你当前已有一条待处理的传送申请，一次只能tpa一个人"));
        console.run("Sue /tpa deny");
        // The denial frees Ray's slot, so a request to another player succeeds.
        assertTrue(console.run("Ray /tpa Tom").contains("[Ray] 已向Tom发送传送申请"));
    }

    @Test
    void leavingMakesRequestsStaleAndTellsTheOther() throws Exception {
        List<String> out = console.run("join Uma", "join Vic", "Uma /tpa Vic", "leave Uma");
        assertTrue(out.contains("[Vic] Uma发送给你的传送申请已过时"), out.toString());

        out = console.run("join Uma", "Uma /tpa Vic", "leave Vic");
        assertTrue(out.contains("[Uma] 对方已离线，传送申请已过时"), out.toString());
    }

    @Test
    void consoleCannotUseTheCommands() throws Exception {
        // The console fails the command's requirement, so the dispatcher rejects the root word
        // with this generic message instead of running it.
        assertEquals(List.of("[console] Unknown or incomplete command"), console.run("join Wes", "console /tpa Wes"));
        assertEquals(List.of("[console] Unknown or incomplete command"), console.run("console /tpacancel"));
    }

    @Test
    void idIsInTheModsNamespace() {
        assertEquals("synoren:x", SynoRen.id("x").toString());
    }
}

package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

import brasaria.android.opservice.Brasaria_OpService_Activity;
import brasaria.android.opservice.Brasaria_OpService_Update_Image;
import standin.ServicePart;

/** the customer-service jobs, each as a user plays it */
public class ServiceTest extends GameTestBase {
    static final String PAGE = "http://127.0.0.1:18765/customerservice/sdk/001012.htm";

    ServicePart service;

    /** init, the seeded member logged in, the centre open */
    void enter() throws Exception {
        start();
        service = ServicePart.current;
        host.run("sdk Brasaria_Entry.Brasaria_Init 2 1.0 1.0", "wait",
                "sdk Brasaria_Account_Interface.Brasaria_login demo01 abc123", "wait",
                "sdk Brasaria_OpService_Entry.EnterServiceQuestion", "wait");
    }

    /** asks a question (first category, e-mail contact) with the pictures given, then opens it */
    void askAndOpen(String... pictures) throws Exception {
        host.run("link 'Ask a question'", "wait",
                "type brasaria_question_describe_edittext 'The game freezes when I open the shop.'",
                "type brasaria_question_email_edittext player@example.com");
        for (String p : pictures) {
            host.run("click brasaria_question_up_screenshot_btn", "pick-image " + p);
        }
        host.run("click brasaria_question_submit_btn", "wait 2000", "link 'Question 1'", "wait 2000");
    }

    /** what the last screen step printed */
    String lastScreen() {
        return String.join("\n", host.out.subList(host.out.lastIndexOf("> screen"), host.out.size()));
    }

    static String picture(int w, int h) throws Exception {
        File f = File.createTempFile("shot", ".png");
        f.deleteOnExit();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getPath();
    }

    @Test
    public void enteringOpensThePageOfTheUserAndBackOnItClosesTheCentre() throws Exception {
        enter();
        assertTrue(host.printed("start activity Brasaria_OpService_Activity"));
        host.run("screen");
        assertTrue(host.printed("| [Ask a question]"));
        host.run("back");
        assertTrue(host.printed("end activity Brasaria_OpService_Activity"));
        assertTrue(Brasaria_OpService_Activity.mOpService_Activity.isDestroyed());
    }

    @Test
    public void withNobodyLoggedInTheCentreAsksForALogin() throws Exception {
        start();
        host.run("sdk Brasaria_Entry.Brasaria_Init 2 1.0 1.0", "wait",
                "sdk Brasaria_OpService_Entry.EnterServiceQuestion", "screen");
        assertTrue(host.printed("'Please log in to contact customer service'"));
        host.run("click brasaria_service_login_btn", "wait");
        assertFalse(host.printed("start activity"));
        assertTrue(ServicePart.current.questions.isEmpty());
    }

    @Test
    public void aQuestionIsSentWithCategoryContactAndTwoScreenshotsOnceTheFormIsRight() throws Exception {
        enter();
        String shot = picture(640, 480);
        host.run("link 'Ask a question'", "wait", "click brasaria_question_type_layout",
                "click brasaria_question_spiner_listview 2", "click brasaria_question_submit_btn", "wait");
        assertTrue(host.printed("toast: Please describe the problem in at least 10 characters"));
        host.run("type brasaria_question_describe_edittext 'The game freezes when I open the shop.'",
                "type brasaria_question_email_edittext player@example", "click brasaria_question_submit_btn", "wait");
        assertTrue(host.printed("toast: Invalid e-mail address"));
        host.run("type brasaria_question_email_edittext first.last@example.com",
                "click brasaria_question_up_screenshot_btn", "pick-image " + shot,
                "click brasaria_question_up_screenshot_btn", "pick-image " + shot,
                "click brasaria_question_up_screenshot_btn", "wait");
        assertTrue(host.printed("toast: You can attach at most 2 screenshots"));
        assertTrue(service.questions.isEmpty());
        host.run("click brasaria_question_submit_btn", "wait 2000", "screen");
        assertTrue(host.printed("toast: Sent. Customer service will reply soon"));
        assertTrue(host.printed("| [Question 1] Game problem, replied: The game freezes"));
        ServicePart.Question q = service.questions.get(0);
        assertEquals("3", q.categoryId);
        assertEquals("first.last@example.com", q.contact);
        assertEquals(2, q.entries.get(0).pNum);
        assertTrue(service.pictures.containsKey("1_1_1") && service.pictures.containsKey("1_1_2"));
        assertTrue(q.entries.get(0).urls[1].endsWith("/img/1_1_2.jpg"));
    }

    @Test
    public void myQuestionShowsTheConversationAndAForeignOneClosesAgain() throws Exception {
        enter();
        askAndOpen(picture(320, 240));
        host.run("screen");
        assertTrue(host.printed("TextView brasaria_service_reply_user_content 'The game freezes when I open the shop.'"));
        assertTrue(host.printed("ImageView brasaria_service_reply_user_image1 picture"));
        assertTrue(host.printed("'Ticket #1, Payment: we received your message"));
        assertTrue(host.printed("Button brasaria_service_reply_yes_btn 'Solved'"));
        assertTrue(service.questions.get(0).entries.get(1).read);
        // a question that is not the caller's: the server refuses it, the conversation closes, the page comes back
        host.run("back", "wait", "sdk Brasaria_OpService_Entry.ReplayQuestion 7 1 " + PAGE, "wait 1500", "screen");
        assertTrue(lastScreen().endsWith("| [Close]"));
    }

    @Test
    public void notSolvedAddsAFollowUpWithItsScreenshot() throws Exception {
        enter();
        askAndOpen();
        host.run("click brasaria_service_reply_no_btn", "click brasaria_add_question_submit_btn", "wait");
        assertTrue(host.printed("toast: Please enter a message or attach a screenshot"));
        assertEquals(2, service.questions.get(0).entries.size());
        host.run("type brasaria_service_add_question_edittext 'It still freezes after the update.'",
                "click brasaria_add_question_up_screenshot_btn", "pick-image " + picture(100, 80),
                "click brasaria_add_question_submit_btn", "wait 2000", "link 'Question 1'", "wait 2000", "screen");
        ServicePart.Entry e = service.questions.get(0).entries.get(2);
        assertEquals("It still freezes after the update.", e.html);
        assertTrue(service.pictures.containsKey("1_" + e.childId + "_1"));
        assertTrue(host.printed("'Ticket #1, Payment, follow-up 1: we received your message"));
    }

    @Test
    public void solvedRatesClosesAndARatingOfAClosedQuestionIsRefused() throws Exception {
        enter();
        askAndOpen();
        host.run("click brasaria_service_reply_yes_btn", "click brasaria_service_evaluate_gridview 1",
                "click brasaria_service_evaluate_submit_btn", "wait 2000", "link 'Question 1'", "wait 2000", "screen");
        assertEquals(2, service.questions.get(0).stars);
        assertEquals(3, service.questions.get(0).status);
        assertTrue(host.printed("&qid=1&qStatus=3"));
        assertTrue(lastScreen().contains("brasaria_service_reply_user_content") && !lastScreen().contains("reply_yes_btn"));
        // a rating left open in a second window when the question closed
        new brasaria.android.opservice.Brasaria_OpService_Question_Reply_Evaluate(
                Brasaria_OpService_Activity.mOpService_Activity, 0, "1", PAGE).show();
        host.run("wait", "click brasaria_service_evaluate_submit_btn", "wait");
        assertTrue(host.printed("toast: Request failed (2403)"));
    }

    @Test
    public void eventsInTheQueryOrWithMoreParametersOpenTheirDialogs() throws Exception {
        enter();
        host.run("sdk Brasaria_OpService_Entry.reloadWebView " + PAGE + "?event=openquestionsdkpage", "wait",
                "type brasaria_question_describe_edittext 'The game freezes when I open the shop.'",
                "type brasaria_question_email_edittext player@example.com", "click brasaria_question_submit_btn", "wait 2000");
        assertEquals(1, service.questions.size());
        for (String event : new String[] { "?event=openmyquestionsdkpage&qid=1",
                "#event=openmyquestionsdkpage&qid=1&qStatus=2&from=list" }) {
            host.run("sdk Brasaria_OpService_Entry.reloadWebView " + PAGE + event, "wait 2000", "screen", "back", "wait");
            assertTrue(lastScreen().contains("Button brasaria_service_reply_yes_btn 'Solved'"));
        }
        // each dialog brought back the page itself
        assertEquals("page " + PAGE, host.out.stream().filter(l -> l.startsWith("page ")).reduce((a, b) -> b).get());
    }

    @Test
    public void twoPicturesAreReportedUpOnlyWhenTheLastIs() throws Exception {
        enter();
        String shot = picture(320, 240);
        askAndOpen(shot);
        // question 1's first entry holds one picture: the server takes a first one again and refuses a second
        host.run("back", "wait", "link 'Ask a question'", "wait", "click brasaria_question_up_screenshot_btn", "pick-image " + shot,
                "click brasaria_question_up_screenshot_btn", "pick-image " + shot, "sdk Brasaria_OpService_Net.toUpdateImage 1 1 1");
        waitUntil(() -> host.printed("callback Brasaria_OpServiceCallBack."), 10000);
        host.waitFor(1000);
        assertEquals(1, count("callback Brasaria_OpServiceCallBack."));
        assertTrue(host.printed("callback Brasaria_OpServiceCallBack.Brasaria_Fail(null)"));
    }

    @Test
    public void aPictureThatCannotBeReadIsRefusedAndACancelledPickSaysNothing() throws Exception {
        enter();
        File gone = new File(picture(64, 64));
        gone.delete();
        host.run("link 'Ask a question'", "wait", "click brasaria_question_up_screenshot_btn", "pick-image " + gone, "wait");
        assertTrue(host.printed("toast: This picture cannot be used"));
        host.run("click brasaria_question_up_screenshot_btn");
        Brasaria_OpService_Update_Image.getInstance().serviceActivityResult(0x0B17, android.app.Activity.RESULT_CANCELED, null);
        host.run("wait", "screen");
        assertEquals(0, Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount());
        assertEquals(1, host.out.stream().filter(l -> l.startsWith("toast:")).count());
        assertFalse(lastScreen().contains("brasaria_question_up_screenshot_layout"));
    }

    @Test
    public void screenshotsShowFullSizeFromThePickAndFromTheReply() throws Exception {
        enter();
        String big = picture(2048, 1536);
        host.run("link 'Ask a question'", "wait", "click brasaria_question_up_screenshot_btn", "pick-image " + big,
                "screen", "click brasaria_question_image1_icon", "screen", "back");
        assertTrue(host.printed("ImageView brasaria_question_image1_icon picture 128x96"));
        assertTrue(host.printed("ImageView  picture 1024x768"));
        host.run("back", "wait");
        askAndOpen();
        host.run("click brasaria_service_reply_gservice_image1", "wait", "screen");
        assertTrue(host.printed("ImageView  picture 320x180"));
    }

    @Test
    public void pollingSaysWhetherAReplyIsUnread() throws Exception {
        start();
        host.run("sdk Brasaria_Entry.Brasaria_Init 2 1.0 1.0", "wait");
        poll(2);
        host.run("sdk Brasaria_Account_Interface.Brasaria_login demo01 abc123", "wait");
        poll(1);
        host.run("sdk Brasaria_OpService_Entry.EnterServiceQuestion", "wait", "link 'Ask a question'", "wait",
                "type brasaria_question_describe_edittext 'The game freezes when I open the shop.'",
                "type brasaria_question_email_edittext player@example.com", "click brasaria_question_submit_btn",
                "wait 2000");
        poll(0);
        host.run("link 'Question 1'", "wait 2000");
        poll(1);
    }

    /** polls for new replies and waits for that answer */
    private void poll(int expected) throws Exception {
        String answer = "Brasaria_OpServiceResult(" + expected + ")";
        int before = count(answer);
        host.run("sdk Brasaria_OpService_Entry.GetNewReplyInfo");
        waitUntil(() -> count(answer) > before, 10000);
        assertTrue(answer, count(answer) > before);
    }
}

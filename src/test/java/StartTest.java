import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheTitle() throws Exception {
        Phone.start();
        assertEquals(-1, Controller.getPhase());
    }
}

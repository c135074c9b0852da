import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The MIDlet starts once for the whole run and ends in ExitTest, which therefore comes last.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({GeneratorTest.class, RangeFormTest.class, MidletTest.class, GameTest.class,
    BoardViewTest.class, ExitTest.class})
public class AllTests
{
}

/**
 * Stand-in for the outside billing service that the mall (state 18) charges through. It never
 * takes a payment: every purchase is answered unpaid. Only a test may make it answer paid.
 */
public final class Billing {
    private static boolean paid;

    /** Asks the service to charge for mall item item; true only when it was paid. */
    static boolean purchase(int item) {
        return paid;
    }

    /** For tests only: makes the service answer paid or unpaid. */
    static void answerPaid(boolean answer) {
        paid = answer;
    }
}

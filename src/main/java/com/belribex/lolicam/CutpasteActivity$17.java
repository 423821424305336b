/*
 * Holds a reference to the enclosing CutpasteActivity, set once by the constructor.
 */
package com.belribex.lolicam;

final class CutpasteActivity$17
{

    final CutpasteActivity this$0;

    CutpasteActivity$17(CutpasteActivity cutpasteactivity)
    {
        this$0 = cutpasteactivity;
    }
}

/*
 * Holds one fee row as fifteen string fields, each with a plain getter and setter, plus a toString
 * that prints every field. No value is parsed or checked here, so nulls and malformed text pass
 * through unchanged.
 */
package com.landario.champ.responseModel;

public class GetFeeStructResult
{
    private String Status;

    private String cqno;

    private String Particular;

    /**
     * The amount is kept as text, so callers must parse it before doing arithmetic or comparing
     * values numerically. For example, "900" compared as text sorts above "1000".
     */
    private String Amt;

    private String Deptnm;

    private String Paid;

    /**
     * The due date stays a raw string, and this class fixes no format for it. Any ordering by date
     * has to parse it first.
     */
    private String Duedt;

    private String cqdt;

    private String Insid;

    private String mor;

    private String recdt;

    private String depid;

    /**
     * This flag is a string rather than a boolean, so any test on it is a text comparison that
     * depends on exact spelling and case.
     */
    private String enablepay;

    /**
     * The balance is stored as delivered, and nothing here keeps it consistent with the amount and
     * paid fields.
     */
    private String Balance;

    private String ClName;

    public String getStatus ()
    {
        return Status;
    }

    public void setStatus (String Status)
    {
        this.Status = Status;
    }

    public String getCqno ()
    {
        return cqno;
    }

    public void setCqno (String cqno)
    {
        this.cqno = cqno;
    }

    public String getParticular ()
    {
        return Particular;
    }

    public void setParticular (String Particular)
    {
        this.Particular = Particular;
    }

    public String getAmt ()
    {
        return Amt;
    }

    public void setAmt (String Amt)
    {
        this.Amt = Amt;
    }

    public String getDeptnm ()
    {
        return Deptnm;
    }

    public void setDeptnm (String Deptnm)
    {
        this.Deptnm = Deptnm;
    }

    public String getPaid ()
    {
        return Paid;
    }

    public void setPaid (String Paid)
    {
        this.Paid = Paid;
    }

    public String getDuedt ()
    {
        return Duedt;
    }

    public void setDuedt (String Duedt)
    {
        this.Duedt = Duedt;
    }

    public String getCqdt ()
    {
        return cqdt;
    }

    public void setCqdt (String cqdt)
    {
        this.cqdt = cqdt;
    }

    public String getInsid ()
    {
        return Insid;
    }

    public void setInsid (String Insid)
    {
        this.Insid = Insid;
    }

    public String getMor ()
    {
        return mor;
    }

    public void setMor (String mor)
    {
        this.mor = mor;
    }

    public String getRecdt ()
    {
        return recdt;
    }

    public void setRecdt (String recdt)
    {
        this.recdt = recdt;
    }

    public String getDepid ()
    {
        return depid;
    }

    public void setDepid (String depid)
    {
        this.depid = depid;
    }

    public String getEnablepay ()
    {
        return enablepay;
    }

    public void setEnablepay (String enablepay)
    {
        this.enablepay = enablepay;
    }

    public String getBalance ()
    {
        return Balance;
    }

    public void setBalance (String Balance)
    {
        this.Balance = Balance;
    }

    public String getClName ()
    {
        return ClName;
    }

    public void setClName (String ClName)
    {
        this.ClName = ClName;
    }

    @Override
    public String toString()
    {
        // Unset fields appear as "null" in this output, because string concatenation renders null
        // references that way.
        return "ClassPojo [Status = "+Status+", cqno = "+cqno+", Particular = "+Particular+", Amt = "+Amt+", Deptnm = "+Deptnm+", Paid = "+Paid+", Duedt = "+Duedt+", cqdt = "+cqdt+", Insid = "+Insid+", mor = "+mor+", recdt = "+recdt+", depid = "+depid+", enablepay = "+enablepay+", Balance = "+Balance+", ClName = "+ClName+"]";
    }
}

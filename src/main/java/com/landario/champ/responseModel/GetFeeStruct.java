/*
 * Wraps a list of fee result rows under one property, with a getter, a setter and a toString that
 * prints the list.
 */
package com.landario.champ.responseModel;

import java.util.ArrayList;

public class GetFeeStruct
{
    private ArrayList<GetFeeStructResult> GetFeeStructResult;

    public ArrayList<GetFeeStructResult> getGetFeeStructResult ()
    {
        return GetFeeStructResult;
    }

    public void setGetFeeStructResult (ArrayList<GetFeeStructResult> GetFeeStructResult)
    {
        this.GetFeeStructResult = GetFeeStructResult;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [GetFeeStructResult = "+GetFeeStructResult+"]";
    }
}

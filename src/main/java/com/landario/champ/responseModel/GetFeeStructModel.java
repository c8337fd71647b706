/*
 * Groups fee result rows under a title and a class name as a plain holder filled through setters.
 * The no-argument constructor leaves all three fields null.
 */
package com.landario.champ.responseModel;

import java.util.ArrayList;

public class GetFeeStructModel {

    private String title;
    private ArrayList<GetFeeStructResult> getFeeStructResults;
    private String className;


    public String getTitle() {
        return title;
    }

    public  GetFeeStructModel (){

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<GetFeeStructResult> getGetFeeStructResults() {
        return getFeeStructResults;
    }

    /**
     * The list reference is stored as given, so later changes made through the caller's list show
     * up here.
     */
    public void setGetFeeStructResults(ArrayList<GetFeeStructResult> getFeeStructResults) {
        this.getFeeStructResults = getFeeStructResults;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}

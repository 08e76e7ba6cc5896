// Stand-in for the Pollfish SDK's PollfishSurveyCompletedListener.
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {

    void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice);
}

/*
 * Decides on each run whether the step service should send an idle reminder. A reminder interval
 * of 0 disables the check. With night reminders set, it marks quiet hours as in progress and
 * returns, and the first run after quiet hours resets the shared StepsService.startTime.
 * Otherwise, notifyIdle runs once the interval has passed, with extra delay after repeated
 * notices.
 */
package com.valrora.mysteps;

/**
 * Run the reminder checker.
 */
class StepCheckTask implements Runnable {
    final StepsService service;
    StepCheckTask(StepsService service) {
        this.service = service;
    }
    public void run() {
        service.settings = PersonalPrefs.getInstance(service.getApplicationContext());
        if (service.settings.getReminder() != 0) {
            if (service.settings.isNiteReminder()) {
                if (isInQuietHours(UnitTimeUtils.currentHour())) {
                    service.settings.setNiteInProgress(true);
                    return;
                }
                else if (service.settings.isNiteInProgress()) {
                    service.settings.setNiteInProgress(false);
                    StepsService.startTime = System.currentTimeMillis();
                }
            }

            int reminder = service.settings.getReminder();
            long curtime = System.currentTimeMillis();

            if (curtime > (StepsService.startTime + (reminder * 60 * 1000))) {
                if (service.idleCount >= 2) {
                    // After two or more notices, each notice adds five minutes, so a 60-minute
                    // reminder with idleCount 3 waits until 75 minutes after startTime.
                    if (curtime > (StepsService.startTime + (reminder * 60 * 1000) + (service.idleCount * 5 * 60 * 1000))) {
                        service.notifyIdle();
                    }
                }
                else {
                    service.notifyIdle();
                }
            }
        }
    }

    private boolean isInQuietHours(int currentHr) {
        boolean isQuiet = false;
        int[] niteWindow = service.settings.getNiteWindow();
        // Equal start and end hours mean no quiet time. An end below the start wraps past
        // midnight, so a window of 22 to 6 covers hours 22-23 and 0-5.
        if (niteWindow[0] != niteWindow[1]) {
            if (niteWindow[0] < niteWindow[1]) {
                isQuiet = (currentHr >= niteWindow[0] && currentHr < niteWindow[1]);
            }
            else {
                isQuiet = (   (currentHr >= niteWindow[0] && currentHr <= 23)
                    || (currentHr >= 0 && currentHr < niteWindow[1])
                );
            }
        }
        return isQuiet;
    }
}

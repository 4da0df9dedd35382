/*
 * Turns a tariff measure id string into a Russian period phrase for display, taking the id either
 * from a service's tariff or from a tariff directly. Both methods use the same id-to-phrase table:
 * 623, 238721, 304076 and 302794 give the per-day, per-month, half-year and per-year phrases, and
 * any other id yields the empty string.
 */
package ru.garnono.lk.dto;

public class PeriodTextFormatter {


    public String formatServicePeriod(ServiceDetails serviceDetails) {
        String result = "";

        // The fallback keeps the switch off null, since switching on a null String throws
        // NullPointerException; it matches no case, so a missing tariff or id gives the empty
        // string.
        String mid = "Прочее";

        // A null tariff is checked before its id is read, so services without one reach the
        // fallback instead of throwing.
        if (serviceDetails.getTariff() != null && serviceDetails.getTariff().getTariffMeasureId() != null) {
            mid = serviceDetails.getTariff().getTariffMeasureId();
        }

        switch (mid) {
            case "623":
                result = "в сутки";
                break;
            case "238721":
                result = "в месяц";
                break;
            case "304076":
                result = "за полгода";
                break;
            case "302794":
                result = "в год";
                break;
            case "664":
                String extSpeed = "Прочее";

                if (serviceDetails.getTariff().getExtSpeed() != null) {
                    extSpeed = serviceDetails.getTariff().getExtSpeed();
                }

                switch (extSpeed) {
                    case "263281":
                        break;
                    case "263282":
                        break;
                    case "302793":
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }


        return result;
    }

    /**
     * Unlike formatServicePeriod, the tariff itself must be non-null, as its getter is called
     * unguarded; only a null measure id falls back.
     */
    public String formatBillingPeriod(Tariff tariff) {
        String result = "";

        String mid = tariff.getTariffMeasureId() == null ? "Прочее" : tariff.getTariffMeasureId();

        switch (mid) {
            case "623":
                result = "в сутки";
                break;
            case "238721":
                result = "в месяц";
                break;
            case "304076":
                result = "за полгода";
                break;
            case "302794":
                result = "в год";
                break;
            case "664":
                String extSpeed;

                extSpeed = tariff.getExtSpeed() == null ? "Прочее" : tariff.getExtSpeed();

                switch (extSpeed) {
                    case "302793":
                        break;
                    case "263282":
                        break;
                    case "263281":
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }


        return result;
    }
}

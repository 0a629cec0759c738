/*
 * Shows a lot's extra details (hours, indoor or outdoor type, accepted cards and service type) on
 * a closable screen, hiding each section the lot has no value for. The lot arrives as a
 * serializable extra under the "ParkingLot" key set by newIntent.
 */
package com.teldaria.national.presentation.lots;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.teldaria.national.BaseTimeoutActivity;
import com.teldaria.national.R;
import com.teldaria.national.model.ParkingLot;

public class LotAdditionalInformationActivity extends BaseTimeoutActivity {

    private ParkingLot parkingLot;

    /**
     * The extra key must match the one onCreate reads.
     */
    public static Intent newIntent(Activity activity, ParkingLot lot) {
        Intent intent = new Intent(activity, LotAdditionalInformationActivity.class);
        intent.putExtra("ParkingLot", lot);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be present, since every section below reads from it.
        parkingLot = (ParkingLot) getIntent().getSerializableExtra("ParkingLot");

        setContentView(R.layout.activity_lot_addition_information);

        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (parkingLot.getHours_of_operation() == null || parkingLot.getHours_of_operation().isEmpty()) {
            findViewById(R.id.hours_operation_container).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.hours_operation)).setText(parkingLot.getHours_of_operation());
        }

        // The type is used as a string resource id, with 0 meaning none, in which case the
        // indoors/outdoors row is hidden.
        if (parkingLot.getType() == 0) {
            findViewById(R.id.indoors_outdoors_container).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.indoors_outdoors)).setText(getString(parkingLot.getType()));
        }

        if (parkingLot.getCards_accepted() == null || parkingLot.getCards_accepted().isEmpty()) {
            findViewById(R.id.payment_options_container).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.payment_options)).setText(parkingLot.getCards_accepted());
        }
        TextView serviceType = ((TextView) findViewById(R.id.service_type));
        // "S" shows self parking and "V" valet, while null or any other code shows both.
        if (parkingLot.getService() == null) {
            serviceType.setText("Self & Valet Parking");
        } else {
            switch (parkingLot.getService()) {
                case "S":
                    serviceType.setText("Self Parking");
                    break;
                case "V":
                    serviceType.setText("Valet Parking");
                    break;
                default:
                    serviceType.setText("Self & Valet Parking");

            }
        }

    }
}

package kr.pelreto.obd.BCM7000;

/**
 * Progress of a vehicle-info (.fbp) upload. processValue = stage << 24 | result << 16 | percent:
 * stage 1 start, 2 progress, 5 end; result 0 ok, 16 upload fail, 17 no file, 20 no set-mode.
 */
public interface DownloadFBPProgressChangedListener {
	void DownloadFBPProgressChanged(long processValue, String filepath);
}

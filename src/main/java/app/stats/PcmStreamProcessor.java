/*
 * Converts one whole block of interleaved 16-bit PCM in a single pass. read buffers up to length
 * bytes and splits them into per-channel doubles in [-1, 1). resample filters each channel
 * separately to the new rate. write scales, optionally dithers, rounds, clamps and re-interleaves
 * the result. The constructor runs these three in that order, so all of the input and output sits
 * in memory at once, and both read and write take the byte order from the shared
 * ByteOrderConfig.bigEndian flag.
 */
package app.stats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import app.media.util.ByteOrderConfig;
import app.media.util.PcmSamples;

/**
 * Resamples 16-bit PCM from one stream to another in its constructor: a Kaiser-windowed sinc
 * low-pass interpolation (the window's I0 comes from SpecialMath), an attenuation in dB, and with
 * twoPass a first pass that scales the result down when it would clip.
 */
public class PcmStreamProcessor {

    /** Zero crossings of the sinc on each side of a sample. */
    public static final int ZERO_CROSSINGS = 16;
    /**
     * Shape of the Kaiser window: larger values lower the side lobes and widen the main lobe.
     */
    public static final double KAISER_BETA = 8.0;

    /**
     * length is a byte count, and the two rates matter only through their ratio and whether they
     * are equal.
     */
    public PcmStreamProcessor(InputStream in, OutputStream out, int srcRate, int dstRate, int srcBytesPerSample,
                              int dstBytesPerSample, int channels, int length, double attenuation, int dither,
                              boolean twoPass) throws IOException {
        if (srcBytesPerSample != 2 || dstBytesPerSample != 2) {
            throw new IllegalArgumentException("only 16-bit PCM is handled");
        }
        double[][] input = read(in, channels, length);
        double[][] output = new double[channels][];
        for (int c = 0; c < channels; c++) {
            output[c] = resample(input[c], srcRate, dstRate);
        }
        // Converts the attenuation in dB to a linear factor: 6 dB gives 10^(-0.3), about 0.501,
        // and 0 dB gives 1.
        double gain = Math.pow(10, -attenuation / 20);
        if (twoPass) {
            double peak = 0;
            for (double[] channel : output) {
                for (double v : channel) {
                    peak = Math.max(peak, Math.abs(v * gain));
                }
            }
            // Only clipping is corrected, never quiet output. With gain 0.5 and a scaled peak of
            // 1.2, the gain becomes 0.5/1.2, about 0.417, so the loudest sample lands exactly on
            // full scale.
            if (peak > 1) {
                gain /= peak;
            }
        }
        write(out, output, gain, dither);
    }

    public static double[][] read(InputStream in, int channels, int length) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Stops at length bytes or at the first read that returns no data; a short stream just
        // yields fewer frames.
        while (bytes.size() < length && (read = in.read(buffer, 0, Math.min(buffer.length, length - bytes.size()))) > 0) {
            bytes.write(buffer, 0, read);
        }
        byte[] data = bytes.toByteArray();
        // Trailing bytes that do not fill a whole frame are dropped; with 2 channels, 4 bytes make
        // one frame.
        int frames = data.length / (2 * channels);
        double[][] samples = new double[channels][frames];
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channels; c++) {
                int at = (i * channels + c) * 2;
                // Dividing by 32768 maps -32768 to -1.0 and 32767 to just under 1.0.
                samples[c][i] = PcmSamples.toShort(data[at], data[at + 1], ByteOrderConfig.bigEndian) / 32768.0;
            }
        }
        return samples;
    }

    public static double[] resample(double[] x, int srcRate, int dstRate) {
        if (srcRate == dstRate) {
            // Equal rates skip the filter entirely and return a copy, so no low-pass is applied.
            return x.clone();
        }
        double step = (double) srcRate / dstRate;
        // The cut-off sits below the lower of the two Nyquist frequencies, in input samples.
        double cutoff = 0.95 * Math.min(1.0, (double) dstRate / srcRate) / 2;
        // The sinc crosses zero every 1/(2*cutoff) input samples, so this spans 16 crossings on
        // each side. From 48000 to 44100 Hz, cutoff = 0.95*0.91875/2 = 0.4364 and halfWidth =
        // ceil(16/0.8728) = 19; from 44100 to 48000 Hz, cutoff = 0.475 and halfWidth = 17.
        int halfWidth = (int) Math.ceil(ZERO_CROSSINGS / (2 * cutoff));
        double norm = SpecialMath.approximate(KAISER_BETA);
        // The long product keeps length times rate from overflowing int; 48000 input samples going
        // from 48000 to 44100 Hz give 44100 outputs.
        int count = (int) ((long) x.length * dstRate / srcRate);
        double[] y = new double[count];
        for (int n = 0; n < count; n++) {
            // Output n sits at input position t = n*srcRate/dstRate, usually between two samples.
            double t = n * step;
            int center = (int) Math.floor(t);
            double sum = 0;
            for (int k = center - halfWidth + 1; k <= center + halfWidth; k++) {
                // Taps outside the signal count as zero, so the first and last outputs use only
                // part of the kernel.
                if (k < 0 || k >= x.length) {
                    continue;
                }
                double d = t - k;
                double r = d / halfWidth;
                // The window reaches zero at |r| = 1, so taps at or past the edge add nothing.
                if (r <= -1 || r >= 1) {
                    continue;
                }
                double window = SpecialMath.approximate(KAISER_BETA * Math.sqrt(1 - r * r)) / norm;
                double arg = 2 * cutoff * d;
                double sinc = arg == 0 ? 1 : Math.sin(Math.PI * arg) / (Math.PI * arg);
                // The factor 2*cutoff gives the kernel a sum near 1, so a constant input keeps its
                // level.
                sum += x[k] * 2 * cutoff * sinc * window;
            }
            y[n] = sum;
        }
        return y;
    }

    public static void write(OutputStream out, double[][] samples, double gain, int dither) throws IOException {
        // The frame count comes from the first channel, and every channel must be at least that
        // long; with no channels nothing is written.
        int frames = samples.length == 0 ? 0 : samples[0].length;
        byte[] data = new byte[frames * samples.length * 2];
        // A fixed seed makes the dither, and so the output bytes, the same on every run.
        Random random = new Random(0);
        int at = 0;
        for (int i = 0; i < frames; i++) {
            for (double[] channel : samples) {
                double v = channel[i] * gain * 32767;
                if (dither != 0) {
                    // Triangular dither of one step.
                    v += random.nextDouble() - random.nextDouble();
                }
                // Values are rounded, then clamped, so anything beyond full scale saturates at
                // -32768 or 32767 instead of wrapping.
                long s = Math.round(v);
                short sample = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
                byte[] pair = PcmSamples.toBytes(sample, ByteOrderConfig.bigEndian);
                data[at++] = pair[0];
                data[at++] = pair[1];
            }
        }
        out.write(data);
    }
}

// Stand-in for androidx.core's PathParser: turns SVG path data ("M10 10 L20 20 Z", curves and arcs,
// absolute and relative) into an android.graphics.Path.
package androidx.core.graphics;

import android.graphics.Path;

import java.util.ArrayList;

public final class PathParser {

    private PathParser() {
    }

    public static Path createPathFromPathData(String pathData) {
        Path path = new Path();
        new Builder(path).run(pathData);
        return path;
    }

    private static final class Builder {
        private final Path path;
        private float cx;
        private float cy;
        private float startX;
        private float startY;
        private float ctrlX;
        private float ctrlY;
        private char previous = ' ';

        Builder(Path path) {
            this.path = path;
        }

        void run(String data) {
            int i = 0;
            int n = data.length();
            while (i < n) {
                char c = data.charAt(i);
                if (!Character.isLetter(c) || c == 'e' || c == 'E') {
                    i++;
                    continue;
                }
                int end = i + 1;
                while (end < n && (!Character.isLetter(data.charAt(end)) || data.charAt(end) == 'e' || data.charAt(end) == 'E')) {
                    end++;
                }
                float[] values = parseFloats(data.substring(i + 1, end), c);
                command(c, values);
                i = end;
            }
        }

        /** Reads the numbers of one command; arc flags may be written as single digits without separators. */
        private static float[] parseFloats(String s, char command) {
            ArrayList<Float> list = new ArrayList<>();
            boolean arc = command == 'a' || command == 'A';
            int i = 0;
            int n = s.length();
            while (i < n) {
                char c = s.charAt(i);
                if (c == ' ' || c == ',' || c == '\t' || c == '\n' || c == '\r') {
                    i++;
                    continue;
                }
                int index = list.size() % 7;
                if (arc && (index == 3 || index == 4) && (c == '0' || c == '1')) {
                    list.add((float) (c - '0'));
                    i++;
                    continue;
                }
                int start = i;
                boolean dot = false;
                boolean exp = false;
                if (c == '-' || c == '+') {
                    i++;
                }
                while (i < n) {
                    char d = s.charAt(i);
                    if (Character.isDigit(d)) {
                        i++;
                    } else if (d == '.' && !dot && !exp) {
                        dot = true;
                        i++;
                    } else if ((d == 'e' || d == 'E') && !exp) {
                        exp = true;
                        i++;
                        if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
                            i++;
                        }
                    } else {
                        break;
                    }
                }
                // A character that starts no number is skipped silently here, whereas the library
                // throws a RuntimeException when a command's numbers can't be parsed.
                if (i == start) {
                    i++;
                    continue;
                }
                list.add(Float.parseFloat(s.substring(start, i)));
            }
            float[] out = new float[list.size()];
            for (int k = 0; k < out.length; k++) {
                out[k] = list.get(k);
            }
            return out;
        }

        private void command(char c, float[] v) {
            boolean rel = Character.isLowerCase(c);
            char up = Character.toUpperCase(c);
            int step;
            switch (up) {
                case 'Z':
                    path.close();
                    cx = startX;
                    cy = startY;
                    ctrlX = cx;
                    ctrlY = cy;
                    previous = c;
                    return;
                case 'M':
                case 'L':
                case 'T':
                    step = 2;
                    break;
                case 'H':
                case 'V':
                    step = 1;
                    break;
                case 'C':
                    step = 6;
                    break;
                case 'S':
                case 'Q':
                    step = 4;
                    break;
                case 'A':
                    step = 7;
                    break;
                default:
                    return;
            }
            for (int k = 0; k + step <= v.length; k += step) {
                float ox = rel ? cx : 0;
                float oy = rel ? cy : 0;
                boolean reflect = previous == 'c' || previous == 'C' || previous == 's' || previous == 'S'
                        || previous == 'q' || previous == 'Q' || previous == 't' || previous == 'T';
                switch (up) {
                    case 'M':
                        cx = ox + v[k];
                        cy = oy + v[k + 1];
                        if (k > 0) {
                            path.lineTo(cx, cy);
                        } else {
                            path.moveTo(cx, cy);
                            startX = cx;
                            startY = cy;
                        }
                        break;
                    case 'L':
                        cx = ox + v[k];
                        cy = oy + v[k + 1];
                        path.lineTo(cx, cy);
                        break;
                    case 'H':
                        cx = ox + v[k];
                        path.lineTo(cx, cy);
                        break;
                    case 'V':
                        cy = oy + v[k];
                        path.lineTo(cx, cy);
                        break;
                    case 'C':
                        path.cubicTo(ox + v[k], oy + v[k + 1], ox + v[k + 2], oy + v[k + 3], ox + v[k + 4], oy + v[k + 5]);
                        ctrlX = ox + v[k + 2];
                        ctrlY = oy + v[k + 3];
                        cx = ox + v[k + 4];
                        cy = oy + v[k + 5];
                        break;
                    case 'S': {
                        float x1 = reflect && (previous == 'c' || previous == 'C' || previous == 's' || previous == 'S') ? 2 * cx - ctrlX : cx;
                        float y1 = reflect && (previous == 'c' || previous == 'C' || previous == 's' || previous == 'S') ? 2 * cy - ctrlY : cy;
                        path.cubicTo(x1, y1, ox + v[k], oy + v[k + 1], ox + v[k + 2], oy + v[k + 3]);
                        ctrlX = ox + v[k];
                        ctrlY = oy + v[k + 1];
                        cx = ox + v[k + 2];
                        cy = oy + v[k + 3];
                        break;
                    }
                    case 'Q':
                        path.quadTo(ox + v[k], oy + v[k + 1], ox + v[k + 2], oy + v[k + 3]);
                        ctrlX = ox + v[k];
                        ctrlY = oy + v[k + 1];
                        cx = ox + v[k + 2];
                        cy = oy + v[k + 3];
                        break;
                    case 'T': {
                        boolean quad = previous == 'q' || previous == 'Q' || previous == 't' || previous == 'T';
                        float x1 = quad ? 2 * cx - ctrlX : cx;
                        float y1 = quad ? 2 * cy - ctrlY : cy;
                        path.quadTo(x1, y1, ox + v[k], oy + v[k + 1]);
                        ctrlX = x1;
                        ctrlY = y1;
                        cx = ox + v[k];
                        cy = oy + v[k + 1];
                        break;
                    }
                    case 'A': {
                        float x = ox + v[k + 5];
                        float y = oy + v[k + 6];
                        arc(cx, cy, x, y, v[k], v[k + 1], v[k + 2], v[k + 3] != 0, v[k + 4] != 0);
                        cx = x;
                        cy = y;
                        ctrlX = cx;
                        ctrlY = cy;
                        break;
                    }
                    default:
                        break;
                }
                previous = c;
                if (up == 'M') {
                    previous = rel ? 'l' : 'L';
                }
            }
            if (v.length == 0) {
                previous = c;
            }
        }

        /** Draws an elliptical arc as cubic curves, following the SVG endpoint parameterisation. */
        private void arc(float x0, float y0, float x1, float y1, float a, float b, float theta,
                         boolean largeArc, boolean sweep) {
            if (x0 == x1 && y0 == y1) {
                return;
            }
            if (a == 0 || b == 0) {
                path.lineTo(x1, y1);
                return;
            }
            double thetaD = Math.toRadians(theta);
            double cosTheta = Math.cos(thetaD);
            double sinTheta = Math.sin(thetaD);
            double x0p = (x0 * cosTheta + y0 * sinTheta) / a;
            double y0p = (-x0 * sinTheta + y0 * cosTheta) / b;
            double x1p = (x1 * cosTheta + y1 * sinTheta) / a;
            double y1p = (-x1 * sinTheta + y1 * cosTheta) / b;
            double dx = x0p - x1p;
            double dy = y0p - y1p;
            double xm = (x0p + x1p) / 2;
            double ym = (y0p + y1p) / 2;
            double dsq = dx * dx + dy * dy;
            if (dsq == 0.0) {
                return;
            }
            double disc = 1.0 / dsq - 1.0 / 4.0;
            if (disc < 0.0) {
                float adjust = (float) (Math.sqrt(dsq) / 1.99999);
                arc(x0, y0, x1, y1, a * adjust, b * adjust, theta, largeArc, sweep);
                return;
            }
            double s = Math.sqrt(disc);
            double sdx = s * dx;
            double sdy = s * dy;
            double centerX;
            double centerY;
            if (largeArc == sweep) {
                centerX = xm - sdy;
                centerY = ym + sdx;
            } else {
                centerX = xm + sdy;
                centerY = ym - sdx;
            }
            double eta0 = Math.atan2(y0p - centerY, x0p - centerX);
            double eta1 = Math.atan2(y1p - centerY, x1p - centerX);
            double sweepAngle = eta1 - eta0;
            if (sweep != (sweepAngle >= 0)) {
                sweepAngle += sweepAngle > 0 ? -2 * Math.PI : 2 * Math.PI;
            }
            centerX *= a;
            centerY *= b;
            double tcx = centerX;
            centerX = centerX * cosTheta - centerY * sinTheta;
            centerY = tcx * sinTheta + centerY * cosTheta;
            arcToBezier(centerX, centerY, a, b, x0, y0, thetaD, eta0, sweepAngle);
        }

        private void arcToBezier(double cx, double cy, double a, double b, double e1x, double e1y,
                                 double theta, double start, double sweep) {
            int segments = (int) Math.ceil(Math.abs(sweep * 4 / Math.PI));
            double eta1 = start;
            double cosTheta = Math.cos(theta);
            double sinTheta = Math.sin(theta);
            double cosEta1 = Math.cos(eta1);
            double sinEta1 = Math.sin(eta1);
            double ep1x = (-a * cosTheta * sinEta1) - (b * sinTheta * cosEta1);
            double ep1y = (-a * sinTheta * sinEta1) + (b * cosTheta * cosEta1);
            double anglePerSegment = sweep / segments;
            for (int i = 0; i < segments; i++) {
                double eta2 = eta1 + anglePerSegment;
                double sinEta2 = Math.sin(eta2);
                double cosEta2 = Math.cos(eta2);
                double e2x = cx + (a * cosTheta * cosEta2) - (b * sinTheta * sinEta2);
                double e2y = cy + (a * sinTheta * cosEta2) + (b * cosTheta * sinEta2);
                double ep2x = -a * cosTheta * sinEta2 - b * sinTheta * cosEta2;
                double ep2y = -a * sinTheta * sinEta2 + b * cosTheta * cosEta2;
                double tanDiff2 = Math.tan((eta2 - eta1) / 2);
                double alpha = Math.sin(eta2 - eta1) * (Math.sqrt(4 + (3 * tanDiff2 * tanDiff2)) - 1) / 3;
                double q1x = e1x + alpha * ep1x;
                double q1y = e1y + alpha * ep1y;
                double q2x = e2x - alpha * ep2x;
                double q2y = e2y - alpha * ep2y;
                path.cubicTo((float) q1x, (float) q1y, (float) q2x, (float) q2y, (float) e2x, (float) e2y);
                eta1 = eta2;
                e1x = e2x;
                e1y = e2y;
                ep1x = ep2x;
                ep1y = ep2y;
            }
        }
    }
}

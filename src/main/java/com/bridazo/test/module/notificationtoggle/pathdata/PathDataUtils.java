package com.bridazo.test.module.notificationtoggle.pathdata;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Path from SVG path data (the "d" attribute): the commands M, L, H, V, C, S, Q, T and Z,
 * absolute (upper case) and relative (lower case), with implicit repeats of a command's arguments.
 * Numbers are read with PathDataParser.
 */
public final class PathDataUtils {
    private static final String COMMANDS = "MmZzLlHhVvCcSsQqTt";

    private PathDataUtils() {
    }

    public static Path createPath(String pathData) {
        Path path = new Path();
        // current point, last control point, start of the current sub-path
        float[] state = new float[6];
        char previousCommand = 'm';
        int index = 0;
        int length = pathData.length();
        while (index < length && COMMANDS.indexOf(pathData.charAt(index)) < 0) {
            index++;
        }
        while (index < length) {
            char command = pathData.charAt(index);
            int end = index + 1;
            while (end < length && COMMANDS.indexOf(pathData.charAt(end)) < 0) {
                end++;
            }
            float[] args = readFloats(pathData.substring(index + 1, end));
            addCommand(path, state, previousCommand, command, args);
            previousCommand = command;
            index = end;
        }
        return path;
    }

    private static float[] readFloats(String text) {
        PathDataParser parser = new PathDataParser(text);
        List<Float> values = new ArrayList<>();
        while (true) {
            float value = parser.nextFloat();
            if (Float.isNaN(value)) {
                break;
            }
            values.add(value);
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    private static int argumentCount(char command) {
        switch (command) {
            case 'Z':
            case 'z':
                return 0;
            case 'H':
            case 'h':
            case 'V':
            case 'v':
                return 1;
            case 'C':
            case 'c':
                return 6;
            case 'S':
            case 's':
            case 'Q':
            case 'q':
                return 4;
            default:
                return 2;
        }
    }

    private static void addCommand(Path path, float[] state, char previousCommand, char command, float[] args) {
        float currentX = state[0];
        float currentY = state[1];
        float ctrlX = state[2];
        float ctrlY = state[3];
        float startX = state[4];
        float startY = state[5];

        if (command == 'Z' || command == 'z') {
            path.close();
            currentX = startX;
            currentY = startY;
            ctrlX = startX;
            ctrlY = startY;
            path.moveTo(currentX, currentY);
        }

        int count = argumentCount(command);
        for (int k = 0; count > 0 && k + count <= args.length; k += count) {
            switch (command) {
                case 'm':
                    currentX += args[k];
                    currentY += args[k + 1];
                    if (k > 0) {
                        // further pairs of a move are line-tos
                        path.rLineTo(args[k], args[k + 1]);
                    } else {
                        path.rMoveTo(args[k], args[k + 1]);
                        startX = currentX;
                        startY = currentY;
                    }
                    break;
                case 'M':
                    currentX = args[k];
                    currentY = args[k + 1];
                    if (k > 0) {
                        path.lineTo(currentX, currentY);
                    } else {
                        path.moveTo(currentX, currentY);
                        startX = currentX;
                        startY = currentY;
                    }
                    break;
                case 'l':
                    path.rLineTo(args[k], args[k + 1]);
                    currentX += args[k];
                    currentY += args[k + 1];
                    break;
                case 'L':
                    path.lineTo(args[k], args[k + 1]);
                    currentX = args[k];
                    currentY = args[k + 1];
                    break;
                case 'h':
                    path.rLineTo(args[k], 0);
                    currentX += args[k];
                    break;
                case 'H':
                    path.lineTo(args[k], currentY);
                    currentX = args[k];
                    break;
                case 'v':
                    path.rLineTo(0, args[k]);
                    currentY += args[k];
                    break;
                case 'V':
                    path.lineTo(currentX, args[k]);
                    currentY = args[k];
                    break;
                case 'c':
                    path.rCubicTo(args[k], args[k + 1], args[k + 2], args[k + 3], args[k + 4], args[k + 5]);
                    ctrlX = currentX + args[k + 2];
                    ctrlY = currentY + args[k + 3];
                    currentX += args[k + 4];
                    currentY += args[k + 5];
                    break;
                case 'C':
                    path.cubicTo(args[k], args[k + 1], args[k + 2], args[k + 3], args[k + 4], args[k + 5]);
                    ctrlX = args[k + 2];
                    ctrlY = args[k + 3];
                    currentX = args[k + 4];
                    currentY = args[k + 5];
                    break;
                case 's':
                case 'S': {
                    // the first control point mirrors the last one of a preceding curve
                    float reflectedX = currentX;
                    float reflectedY = currentY;
                    if ("cCsS".indexOf(previousCommand) >= 0) {
                        reflectedX = 2 * currentX - ctrlX;
                        reflectedY = 2 * currentY - ctrlY;
                    }
                    float offsetX = command == 's' ? currentX : 0f;
                    float offsetY = command == 's' ? currentY : 0f;
                    path.cubicTo(reflectedX, reflectedY, offsetX + args[k], offsetY + args[k + 1],
                            offsetX + args[k + 2], offsetY + args[k + 3]);
                    ctrlX = offsetX + args[k];
                    ctrlY = offsetY + args[k + 1];
                    currentX = offsetX + args[k + 2];
                    currentY = offsetY + args[k + 3];
                    break;
                }
                case 'q':
                    path.rQuadTo(args[k], args[k + 1], args[k + 2], args[k + 3]);
                    ctrlX = currentX + args[k];
                    ctrlY = currentY + args[k + 1];
                    currentX += args[k + 2];
                    currentY += args[k + 3];
                    break;
                case 'Q':
                    path.quadTo(args[k], args[k + 1], args[k + 2], args[k + 3]);
                    ctrlX = args[k];
                    ctrlY = args[k + 1];
                    currentX = args[k + 2];
                    currentY = args[k + 3];
                    break;
                case 't':
                case 'T': {
                    float reflectedX = currentX;
                    float reflectedY = currentY;
                    if ("qQtT".indexOf(previousCommand) >= 0) {
                        reflectedX = 2 * currentX - ctrlX;
                        reflectedY = 2 * currentY - ctrlY;
                    }
                    float endX = command == 't' ? currentX + args[k] : args[k];
                    float endY = command == 't' ? currentY + args[k + 1] : args[k + 1];
                    path.quadTo(reflectedX, reflectedY, endX, endY);
                    ctrlX = reflectedX;
                    ctrlY = reflectedY;
                    currentX = endX;
                    currentY = endY;
                    break;
                }
                default:
                    break;
            }
            previousCommand = command;
        }

        state[0] = currentX;
        state[1] = currentY;
        state[2] = ctrlX;
        state[3] = ctrlY;
        state[4] = startX;
        state[5] = startY;
    }
}

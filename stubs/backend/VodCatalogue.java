/*
 * Answers the VOD operations listed in OPERATIONS from in-memory lists of categories, regions and
 * dramas, returning nested maps built with obj, or code(300) when the did is unknown or a rating
 * lies outside 1 to 4. Every list answer passes through select and then page. select keeps dramas
 * that match each non-zero type, category, region and year and whose name contains the keyword in
 * any case. page turns a 1-based page into DramaInfo maps through info. home_recommend sorts
 * copies of one type's dramas by score, by rdate text and by views, each highest first, and keeps
 * HOME_LIST_SIZE of each. answer is synchronized, so an update from rate or drama_view and the
 * reads that follow it see one state. Any operation not named in the switch is handled as
 * drama_view.
 */
package backend;

import static backend.BackendServer.code;
import static backend.BackendServer.intArg;
import static backend.BackendServer.obj;
import static backend.BackendServer.strArg;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Part of the backend stand-in ({@link BackendServer}): the VOD catalogue of {@code vod.json}
 * (categories, regions, movies and series) and the VOD answers computed from it. Ratings and
 * view counts change the catalogue while the server runs.
 * <p>
 * The score ({@code rtval}) is twice the mean of the star ratings (1 to 4), so 0.0 to 8.0.
 */
final class VodCatalogue {

    static final Set<String> OPERATIONS = Set.of("home_recommend", "cate_dramas", "filter", "dramas",
            "drama_detail", "rate", "drama_view");
    private static final int HOME_LIST_SIZE = 6;

    List<Category> categories;
    List<Region> regions;
    List<Drama> dramas;

    static class Category {
        int cateid;
        String catename;
        int mtype;
        int seq;
    }

    static class Region {
        int id;
        String name;
    }

    /** {@code seasons} holds the episode count of each season; a movie has none. */
    static class Drama {
        int did;
        String dname;
        int mtype;
        List<Integer> cateids;
        int region;
        String rdate;
        String duration;
        String desc;
        String director;
        String actors;
        int resolution;
        int dolby;
        int mtrack;
        int msub;
        int views;
        int[] stars;
        List<Integer> seasons;

        String score() {
            int count = 0;
            int sum = 0;
            for (int i = 0; i < 4; i++) {
                count += stars[i];
                sum += (i + 1) * stars[i];
            }
            return String.format(Locale.ROOT, "%.1f", count == 0 ? 0 : 2.0 * sum / count);
        }
    }

    synchronized Object answer(String operation, JsonObject req, String base) {
        int videoType = intArg(req, "videoType");
        Drama drama = find(intArg(req, "did"));
        switch (operation) {
            case "home_recommend":
                return obj("ret_code", 0, "data", obj("movies", homeLists(1, base), "series", homeLists(2, base)));
            case "cate_dramas":
                List<Object> cates = new ArrayList<>();
                for (Category cate : categories) {
                    if (cate.mtype == videoType) {
                        cates.add(obj("cateid", cate.cateid, "catename", cate.catename, "seq", cate.seq,
                                "drama_list", page(select(videoType, cate.cateid, 0, 0, ""), 1, 12, base)));
                    }
                }
                return obj("ret_code", 0, "data", obj("all_drama_list", cates));
            case "filter":
                return obj("ret_code", 0, "data", filter(videoType));
            case "dramas":
                List<Drama> found = select(videoType, intArg(req, "cateid"), intArg(req, "regionid"),
                        intArg(req, "rdateid"), strArg(req, "keyword"));
                return obj("ret_code", 0, "data", obj("drama_list",
                        page(found, intArg(req, "page"), intArg(req, "pageSize"), base)));
            case "drama_detail":
                return drama == null ? code(300) : obj("ret_code", 0, "data", detail(drama, base));
            case "rate":
                int rating = intArg(req, "rating");
                if (drama == null || rating < 1 || rating > 4) {
                    return code(300);
                }
                drama.stars[rating - 1]++;
                return obj("ret_code", 0, "data", obj("ratingval", drama.score(), "stars", stars(drama)));
            default: // drama_view
                if (drama == null) {
                    return code(300);
                }
                drama.views++;
                return code(0);
        }
    }

    private Drama find(int did) {
        for (Drama drama : dramas) {
            if (drama.did == did) {
                return drama;
            }
        }
        return null;
    }

    /** The dramas matching every non-zero argument and the keyword (in the name, any case). */
    private List<Drama> select(int mtype, int cateid, int region, int year, String keyword) {
        String key = keyword.toLowerCase(Locale.ROOT);
        return dramas.stream()
                .filter(d -> mtype == 0 || d.mtype == mtype)
                .filter(d -> cateid == 0 || d.cateids.contains(cateid))
                .filter(d -> region == 0 || d.region == region)
                .filter(d -> year == 0 || d.rdate.equals(String.valueOf(year)))
                .filter(d -> d.dname.toLowerCase(Locale.ROOT).contains(key))
                .collect(Collectors.toList());
    }

    /** Page {@code page} (1-based) of {@code size} dramas. */
    private List<Object> page(List<Drama> list, int page, int size, String base) {
        List<Object> out = new ArrayList<>();
        for (int i = Math.max(page - 1, 0) * size; i < list.size() && out.size() < size; i++) {
            out.add(info(list.get(i), base));
        }
        return out;
    }

    private Map<String, Object> homeLists(int mtype, String base) {
        List<Drama> all = select(mtype, 0, 0, 0, "");
        return obj("recommend", top(all, Comparator.comparing((Drama d) -> Double.parseDouble(d.score())), base),
                "newest", top(all, Comparator.comparing((Drama d) -> d.rdate), base),
                "hottest", top(all, Comparator.comparingInt((Drama d) -> d.views), base));
    }

    /** The first dramas by the comparator, highest first. */
    private List<Object> top(List<Drama> list, Comparator<Drama> order, String base) {
        List<Drama> sorted = new ArrayList<>(list);
        sorted.sort(order.reversed());
        return page(sorted, 1, HOME_LIST_SIZE, base);
    }

    /** The filter choices: the type's categories, every region, and the years its dramas have (id = year). */
    private Map<String, Object> filter(int mtype) {
        List<Object> cates = new ArrayList<>();
        for (Category cate : categories) {
            if (cate.mtype == mtype) {
                cates.add(obj("cateid", cate.cateid, "catename", cate.catename));
            }
        }
        List<Object> regionList = new ArrayList<>();
        for (Region region : regions) {
            regionList.add(obj("id", region.id, "name", region.name));
        }
        List<Object> years = new ArrayList<>();
        for (String year : new TreeSet<>(select(mtype, 0, 0, 0, "").stream().map(d -> d.rdate)
                .collect(Collectors.toSet())).descendingSet()) {
            years.add(obj("id", Integer.parseInt(year), "year", year));
        }
        return obj("category", cates, "region", regionList, "rdate", years);
    }

    private String cateNames(Drama drama) {
        return categories.stream().filter(c -> drama.cateids.contains(c.cateid)).map(c -> c.catename)
                .collect(Collectors.joining(","));
    }

    private Map<String, Object> stars(Drama drama) {
        return obj("stars1", drama.stars[0], "stars2", drama.stars[1], "stars3", drama.stars[2], "stars4", drama.stars[3]);
    }

    private static String image(Drama drama, String base) {
        return base + "/image/drama-" + drama.did + ".png";
    }

    /** The {@code DramaInfo} shape; {@code cateid} holds the category names, comma-separated. */
    private Map<String, Object> info(Drama d, String base) {
        return obj("did", d.did, "dname", d.dname, "image", image(d, base), "mtype", d.mtype, "rtval", d.score(),
                "resolution", d.resolution, "msub", d.msub, "mtrack", d.mtrack, "dolby", d.dolby,
                "duration", d.duration, "desc", d.desc, "rdate", d.rdate, "cateid", cateNames(d));
    }

    /**
     * The {@code DramaVideoResp} shape: one video for a movie, one per episode for a series
     * ({@code videoid} = did * 1000 + season * 100 + episode), and the other dramas of its type.
     */
    private Map<String, Object> detail(Drama d, String base) {
        List<Object> videos = new ArrayList<>();
        List<Integer> seasons = d.seasons == null ? List.of(1) : d.seasons;
        for (int s = 1; s <= seasons.size(); s++) {
            for (int e = 1; e <= seasons.get(s - 1); e++) {
                int videoid = d.did * 1000 + s * 100 + e;
                videos.add(obj("videoid", videoid, "p2purl", base + "/stream/vod-" + videoid + ".ts", "season", s,
                        "episode", e, "subtitle", "", "image", image(d, base),
                        "videoname", d.seasons == null ? d.dname : d.dname + " S" + s + "E" + e));
            }
        }
        List<Drama> others = select(d.mtype, 0, 0, 0, "");
        others.remove(d);
        return obj("drama_info", videos, "drama_recmd_info", obj("drama_list", page(others, 1, HOME_LIST_SIZE, base)),
                "catename", cateNames(d), "desc", d.desc, "duration", d.duration, "rdate", d.rdate,
                "director", d.director, "actors", d.actors, "rtval", d.score(), "stars", stars(d));
    }
}
